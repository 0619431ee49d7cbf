/*
 * Tracks the number of connected users by counting connect and disconnect events, and denies
 * enabled permission checks while that count is above maxConnections. The counter and the limit
 * check share the instance lock, so onReply sees a count that includes every handler that has
 * already finished. Handlers for the three event classes named in the names table are registered
 * at the end of the constructor.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.ConnectionLimitException;
import com.elrorio.inet.PermissionCheckRequest;
import com.elrorio.inet.ReplyListener;
import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.util.Assert;

import java.util.logging.Level;

public class ConnectionLimiter extends AbstractAuthenticationModule implements ReplyListener, UserConnectEvent.Handler, UserDisconnectEvent.Handler {

    static Class connectEventClass;

    static Class disconnectEventClass;

    static Class clientEventClass;

    private final int maxConnections;
    /**
     * Holds connects minus disconnects; no lower bound is enforced, so it goes below zero if
     * disconnects arrive without matching connects.
     */
    private int activeConnections;
    
    /**
     * Entry 0 prefixes the startup log line, 1 is the assertion message, and 2 to 4 name the event
     * classes bound in bindEvents.
     */
    private static final String[] names = new String[]{
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
    };

    public ConnectionLimiter(Domain domain, int maxConnections) {
        super(domain);
        // A limit of zero is allowed, and a negative limit fails before the field is set or any
        // handler is bound.
        Assert.greaterOrEqual(maxConnections, 0L, names[1]);
        this.maxConnections = maxConnections;
        logger.log(Level.INFO, names[0] + context);
        bindEvents();
    }

    public synchronized int getMaxConnections() {
        return maxConnections;
    }

    /**
     * Denial needs both an enabled request and a count strictly above the limit; for example, with
     * maxConnections 5, a count of 5 passes and a count of 6 is denied.
     */
    public synchronized void onReply(PermissionCheckRequest checkRequest) {
        if (checkRequest.isEnabled() && activeConnections > maxConnections) {
            checkRequest.setDenied(new ConnectionLimitException());
        }
    }

    /**
     * The increment runs under the lock because ++ reads and then writes, and two connect events
     * running at once would otherwise drop an update.
     */
    public synchronized void handle(UserConnectEvent connectEvent) {
        ++activeConnections;
    }

    public synchronized void handle(UserDisconnectEvent disconnectEvent) {
        --activeConnections;
    }

    /**
     * Each event class is resolved once and cached in a static field shared across instances, and
     * unbindEvents removes these registrations before calling the base class.
     */
    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind(connectEventClass == null ? (connectEventClass = loadClass(names[2])) : connectEventClass, this);
        context.bind(disconnectEventClass == null ? (disconnectEventClass = loadClass(names[4])) : disconnectEventClass, this);
        context.bind(clientEventClass == null ? (clientEventClass = loadClass(names[3])) : clientEventClass, this);
    }

    protected synchronized void unbindEvents() {
        context.unbind(connectEventClass == null ? (connectEventClass = loadClass(names[2])) : connectEventClass,this);
        context.unbind(disconnectEventClass == null ? (disconnectEventClass = loadClass(names[4])) : disconnectEventClass,this);
        context.unbind(clientEventClass == null ? (clientEventClass = loadClass(names[3])) : clientEventClass,this);
        super.unbindEvents();
    }

    /**
     * A missing class becomes a NoClassDefFoundError carrying the original cause, and rethrow lets
     * it propagate without a checked throws clause.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        } catch (Throwable x) {
            throw rethrow(x);
        }
    }

    // Decodes an XOR-masked string constant
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 1);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key cycling by index modulo 5 through 54, 74, 124, 97, 1,
     * then interns the string.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        for (int index = 0; length > index; index++) {
            char[] target = result;
            int position = index;
            char current = target[position];
            int key;
            switch (index % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 1;
                    break;
            }
            target[position] = (char)(current ^ key);
        }
        return new String(result).intern();
    }

    /**
     * Throws its argument under a generic cast so checked exceptions pass unchecked, and its
     * return type lets callers write "throw rethrow(x)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
