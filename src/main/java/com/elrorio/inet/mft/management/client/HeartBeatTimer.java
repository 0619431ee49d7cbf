/*
 * Sends a heartbeat message on a session once a minute from a daemon timer thread, and stops when
 * the session delivers a bind event to it. The constructor first registers the object on the
 * session as the handler for a class looked up by name, then schedules itself at a fixed period.
 * Each run builds and sends a HeartBeatMsg while holding the session's lock, and handle cancels
 * both the task and its timer.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.MessageEventHandler;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.messages.HeartBeatMsg;
import com.elrorio.util.Assert;

import java.util.Timer;
import java.util.TimerTask;

public class HeartBeatTimer extends TimerTask implements MessageEventHandler {
    /**
     * Used as both the initial delay and the period, in milliseconds. The first message goes out
     * 60000 ms (one minute) after construction, then once every minute.
     */
    private static final long HEARTBEAT_INTERVAL = 60000L;
    private final SessionContext connection;
    private final Timer timer;
    /**
     * Filled by the constructor on first use from BOUND_CLASS_NAME and reused by later instances.
     */
    static Class boundClass;
    // name of the class this handler is bound to on the connection
    private static final String BOUND_CLASS_NAME = decode(prepare(""));


    /**
     * Same as calling the constructor, so the heartbeat is already scheduled when this returns.
     */
    public static HeartBeatTimer create(SessionContext connection) {
        return new HeartBeatTimer(connection);
    }

    public HeartBeatTimer(SessionContext connection) {
        Assert.notNull(connection);
        this.connection = connection;
        // Resolves the class only when boundClass is still null, then caches it. A name that
        // cannot be loaded surfaces as NoClassDefFoundError from classForName.
        this.connection.bind(boundClass == null ? (boundClass = classForName(BOUND_CLASS_NAME)) : boundClass, this);

        // The true argument makes the timer's thread a daemon, so it does not keep the JVM
        // running.
        timer = new Timer(true);
        timer.schedule(this, HEARTBEAT_INTERVAL, HEARTBEAT_INTERVAL);
    }

    public void handle(BindEvent event) {
        // Cancels this task and then the whole timer, which ends its background thread. A
        // cancelled TimerTask cannot be scheduled again, so resuming heartbeats needs a new
        // instance.
        cancel();
        timer.cancel();
    }

    public void run() {
        // Locks the session object so the send does not interleave with other code that
        // synchronizes on the same session.
        synchronized (connection) {
            HeartBeatMsg msg = HeartBeatMsg.createOutgoing(connection);
            msg.send();
        }
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Rethrows as an Error with the lookup failure as its cause, so callers need no
            // checked-exception handling.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character input is changed here, with its character XORed with 0x55. Inputs of
     * any other length pass through as they are.
     */
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x55;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five fixed keys, chosen by index modulo 5, so index
     * 0 uses 78 and index 5 uses 78 again. Returns the interned string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
