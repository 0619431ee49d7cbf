/*
 * Reports connection lifecycle to the Domain. After handle(ContextEvent2) binds this handler on a
 * session context, handleResult fires a UserConnectEvent and handle(BindEvent) fires a
 * UserDisconnectEvent. Each event carries the connection's local and remote address and port, but
 * no login name. The two bound event classes are resolved from a static string table on first use
 * and cached in static fields shared across instances.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.ChannelEvent;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.MessageEventHandler;
import com.elrorio.inet.ResultEventHandler4;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.util.Assert;

public class ConnectionEventHandler implements SessionEventHandler, ResultEventHandler4,
        MessageEventHandler {

    private final Domain session;

    static Class connectEventClass;
    static Class disconnectEventClass;

    private static final String[] strings = new String[2];

    public ConnectionEventHandler(Domain session) {
        Assert.notNull(session);

        this.session = session;
    }

    public void handle(ContextEvent2 contextEvent) {
        SessionContext context = contextEvent.getClient();

        // Table order is reversed here: the connect class comes from strings[1] and the disconnect
        // class from strings[0]. Each is loaded only while its static field is still null.
        context.bind(connectEventClass == null ? (connectEventClass = loadClass(strings[1])) : connectEventClass, this);
        context.bind(disconnectEventClass == null ? (disconnectEventClass = loadClass(strings[0])) : disconnectEventClass, this);
    }

    public void handleResult(ChannelEvent channelEvent) {
        SessionContext context = channelEvent.getSession();

        // getConnection() is called again for each of the four endpoint values instead of being
        // held in a local.
        UserConnectEvent event = new UserConnectEvent(session,
                context.getConnection().getLocalAddress(), context.getConnection().getLocalPort(),
                context.getConnection().getRemoteAddress(), context.getConnection().getRemotePort());

        event.fire();
    }

    public void handle(BindEvent bindEvent) {
        SessionContext context = bindEvent.getSession();

        new UserDisconnectEvent(session,
                context.getConnection().getLocalAddress(), context.getConnection().getLocalPort(),
                context.getConnection().getRemoteAddress(), context.getConnection().getRemotePort()).fire();
    }

    public int hashCode() {
        // Delegates to Object's identity hash, so two handlers built for the same Domain remain
        // distinct keys.
        return super.hashCode();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    // First decoding step: single-character constants get an extra XOR.
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Only a one-character constant gets this extra XOR with 0x1a before decode applies
            // its cycle; longer constants pass through unchanged.
            chars[0] ^= 0x1a;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        strings[0] = decode(prepare(""));
        strings[1] = decode(prepare(""));
    }
}
