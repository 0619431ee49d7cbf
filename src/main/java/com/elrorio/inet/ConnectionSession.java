/*
 * Builds a session from connection, channel and session ids plus parameters. It passes the parent
 * session to the superclass, then registers itself with SessionRegistry.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.ConnectionParameters;

public class ConnectionSession extends AbstractSession2 {

    // No connection state is created here; the superclass receives null.
    protected static ChannelParameters createConnectionState(long connectionId, long channelId, long sessionId, ConnectionParameters connectionParameters, AbstractSession session) {
        return null;
    }

    public ConnectionSession(long connectionId, long channelId, long sessionId, ConnectionParameters parameters, AbstractSession session) {
        super(createConnectionState(connectionId, channelId, sessionId, parameters, session), session);
        // Registration happens inside the constructor, after super has returned.
        SessionRegistry.register(this);
    }
}
