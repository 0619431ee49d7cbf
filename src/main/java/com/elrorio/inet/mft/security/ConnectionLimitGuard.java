/*
 * Keeps a per-IP count of open connections and denies permission checks from an IP that already
 * has more than the configured number. Connect events add to the IP's counter, and disconnect
 * events take from it and drop the entry once it reaches zero. onReply reads the same map to
 * decide on denial. All three paths lock on this instance, so counts and checks do not interleave.
 * The constructor registers the handlers with the domain, and unbindEvents removes them again.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.PermissionCheckRequest;
import com.elrorio.inet.PermissionDeniedException2;
import com.elrorio.inet.ReplyListener;
import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.Counter;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class ConnectionLimitGuard extends AbstractAuthenticationModule implements ReplyListener, UserConnectEvent.Handler, UserDisconnectEvent.Handler {
    private final int maxConnections;
    /**
     * Maps an IP string to its Counter. An entry exists only while that IP has at least one
     * counted connection. It is read and written only inside synchronized (this) blocks.
     */
    private final Map connectionsByIp;
    /**
     * These Class objects are loaded on the first bind or unbind and then reused by every later
     * call and by other instances, since the fields are static.
     */
    static Class userConnectClass;
    static Class eventClass;
    static Class userDisconnectClass;

    public ConnectionLimitGuard(Domain domain, int maxConnections) {
        super(domain);
        // Rejects a negative limit before any field is set. Zero is allowed, and with it any IP
        // holding at least one counted connection is denied.
        Assert.greaterOrEqual(maxConnections, 0L, strings[1]);
        this.maxConnections = maxConnections;
        connectionsByIp = new HashMap();
        logger.log(Level.INFO, strings[0] + this.domain);
        // Binding comes last, so handlers are only registered after maxConnections and the map are
        // assigned.
        bindEvents();
    }

    public int getMaxConnections() {
        return maxConnections;
    }

    public void onReply(PermissionCheckRequest request) {
        // Requests that are not enabled are left untouched, and no lookup is done for them.
        if (!request.isEnabled())
            return;

        String ip = InetTools.getIP(request.getPermission());
        synchronized (this) {
            Counter count = getCounter(ip);
            // The test is strictly greater. With maxConnections 2, an IP at count 2 passes and one
            // at count 3 is denied. An IP with no entry is never denied here.
            if (count != null && count.getValue() > maxConnections)
                request.setDenied(new PermissionDeniedException2());
        }
    }

    public void handle(UserConnectEvent event) {
        String ip = InetTools.getIP(event.getClientIP());
        synchronized (this) {
            Counter count = getCounter(ip);
            if (count == null) {
                // A new counter starts at 0 and is incremented on the next line, so an IP's first
                // connection records 1.
                count = new Counter(0L, (long) Integer.MAX_VALUE, false);
                connectionsByIp.put(ip, count);
            }
            count.increment();
        }
    }

    public void handle(UserDisconnectEvent event) {
        String ip = InetTools.getIP(event.getClientIP());
        synchronized (this) {
            Counter count = getCounter(ip);
            if (count != null) {
                count.decrement();
                // Removing the entry at zero keeps the map from holding IPs with no open
                // connections. A disconnect for an IP with no entry is ignored.
                if (count.getValue() == 0)
                    connectionsByIp.remove(ip);
            }
        }
    }

    /**
     * Calls the superclass first and then binds the three event classes, passing this as the
     * handler for each.
     */
    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.bind(userConnectClass == null ? (userConnectClass = loadClass(strings[4])) : userConnectClass, this);
        domain.bind(eventClass == null ? (eventClass = loadClass(strings[2])) : eventClass, this);
        domain.bind(userDisconnectClass == null ? (userDisconnectClass = loadClass(strings[3])) : userDisconnectClass, this);
    }

    /**
     * Mirrors bindEvents in reverse: this class's bindings are removed before the superclass
     * unbinds its own.
     */
    protected synchronized void unbindEvents() {
        domain.unbind(userConnectClass == null ? (userConnectClass = loadClass(strings[4])) : userConnectClass, this);
        domain.unbind(eventClass == null ? (eventClass = loadClass(strings[2])) : eventClass, this);
        domain.unbind(userDisconnectClass == null ? (userDisconnectClass = loadClass(strings[3])) : userDisconnectClass, this);
        super.unbindEvents();
    }

    private Counter getCounter(String ip) {
        return (Counter) connectionsByIp.get(ip);
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError and keeps the original
     * as its cause, so callers need no throws clause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String s) {
        // Only a one-character input is altered here, by XOR with a fixed value. Longer inputs are
        // returned as their plain char array.
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) ((int) chars[0] ^ 2);
        return chars;
    }

    // XOR-decodes an entry of the string table with a five-byte key
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; len > i; ++i)
            chars[i] = (char) ((int) chars[i] ^ (
                    (i % 5 == 0) ? 24 :
                            (i % 5 == 1) ? '6' :
                                    (i % 5 == 2) ? 'R' :
                                            (i % 5 == 3) ? '}' : 2));
        return new String(chars).intern();
    }

    /**
     * Built once at class initialisation. Index 0 is the log prefix and index 1 the assertion
     * message. Indexes 2 to 4 name the classes bound in bindEvents.
     */
    private static final String[] strings = new String[]{
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};
}
