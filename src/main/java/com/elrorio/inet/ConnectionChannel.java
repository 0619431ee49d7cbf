/*
 * Session fixed at protocol version 2, whose constructor registers its handlers and then runs the
 * handshake before returning, and whose checkVersion accepts any version without throwing.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ClientConfig;
import com.elrorio.inet.session.PositionedException;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.Event;

import java.io.IOException;

public class ConnectionChannel extends ProtocolSession {
	protected void checkVersion(int version) throws PositionedException {
    }

    public ConnectionChannel(Connection connection, ClientConfig config) throws IOException {
		super(2, connection, config);

		registerHandlers();
		
		handshake();

		if (instanceCount != 0) {
			Event.counter++;
		}
	}

    public static int instanceCount;
}
