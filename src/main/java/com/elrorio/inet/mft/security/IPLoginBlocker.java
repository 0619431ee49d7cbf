/*
 * Counts failed logins per client address and, once an address's ThrottleLimit reports expired,
 * blocks it by firing an IPAccessRuleEvent that carries a deny rule, the event
 * IPAccessController.onIPAccessRuleEvent inserts at the front of its list. A successful login
 * clears the address's counter, and each CurrentTimeEvent tick rescans all counters so a limit
 * that expires with time is still acted on. Every map access runs under the instance lock, and an
 * IPBlockedEvent follows only when the rule event completes without a HandleException.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.CurrentTimeListener;
import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

public class IPLoginBlocker extends AbstractAuthenticationModule implements UserLoginEvent.Handler, CurrentTimeListener {

    static Class connectEventClass;

    static Class disconnectEventClass;

    private final int maxAttempts;
    private final long windowMillis;
    /**
     * Maps a normalized address to its ThrottleLimit; this plain HashMap must only be touched
     * while holding this object's monitor.
     */
    private final Map attemptsByAddress;
    
    /**
     * Text placed in the second constructor argument of every deny rule this class creates.
     */
    private static final String ruleName = decodeString(prepareChars(""));
    
    /**
     * Entry 0 is the warning logged when blocking fails, 1 prefixes the startup log line, 2 is the
     * assertion message, and 3 and 4 name the bound event classes.
     */
    private static final String[] names = new String[]{
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
    };

    public IPLoginBlocker(EventContext eventContext, int maxAttempts, long windowMillis) {
        super(eventContext);
        // Zero is accepted for either limit, and a negative value fails before any field is set.
        Assert.greaterOrEqual(maxAttempts, 0L, names[2]);
        this.maxAttempts = maxAttempts;
        Assert.greaterOrEqual(windowMillis, 0L, names[2]);
        this.windowMillis = windowMillis;
        attemptsByAddress = new HashMap();
        logger.log(Level.INFO, names[1] + context);
        bindEvents();
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public long getWindowMillis() {
        return windowMillis;
    }

    public void handle(UserLoginEvent loginEvent) {
        // Keys use the form that InetTools.getIP returns, the same normalization
        // IPAccessController applies before matching, so the deny rule's address lines up with
        // later checks.
        String ip = InetTools.getIP(loginEvent.getClientIP());
        synchronized (this) {
            if (loginEvent.isSuccess()) {
                attemptsByAddress.remove(ip);
                if (IPAccessRule.unbindCounter == 0) {
                    return;
                }
            }
            // The counter is created lazily on the first failure, and ThrottleLimit.isExpired
            // alone decides when the count and window trip the block.
            ThrottleLimit entry = (ThrottleLimit) attemptsByAddress.get(ip);
            if (entry == null) {
                entry = new ThrottleLimit(maxAttempts, windowMillis);
                attemptsByAddress.put(ip, entry);
            }
            entry.increment();
            if (entry.isExpired()) {
                blockAddress(ip);
            }
        }
    }

    /**
     * Sweeps all counters on each tick, so an address whose limit expired with time alone is
     * blocked without a further login.
     */
    public void handle(CurrentTimeEvent timeEvent) {
        int unbindCounter = IPAccessRule.unbindCounter;
        synchronized (this) {
            for (Iterator entry = attemptsByAddress.entrySet().iterator(); entry.hasNext(); ) {
                Map.Entry tuple = (Map.Entry) entry.next();
                if (((ThrottleLimit) tuple.getValue()).isExpired()) {
                    blockAddress((String) tuple.getKey());
                }
                if (unbindCounter != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Adds two registrations after the base class's own, and unbindEvents removes them first and
     * then calls the base class.
     */
    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind(connectEventClass == null ? (connectEventClass = loadClass(names[4])) : connectEventClass, this);
        context.bind(disconnectEventClass == null ? (disconnectEventClass = loadClass(names[3])) : disconnectEventClass, this);
    }

    protected synchronized void unbindEvents() {
        context.unbind(connectEventClass == null ? (connectEventClass = loadClass(names[4])) : connectEventClass, this);
        context.unbind(disconnectEventClass == null ? (disconnectEventClass = loadClass(names[3])) : disconnectEventClass, this);
        super.unbindEvents();
    }

    /**
     * Must be called with the instance lock held, because it changes attemptsByAddress. The
     * counter is removed before the rule is fired, so if blocking fails the address has to reach
     * the limit again before another attempt.
     */
    private void blockAddress(String ip) {
        attemptsByAddress.remove(ip);
        IPAccessRule rule = new IPAccessRule(ip, ruleName, false);
        try {
            // fireAndCheck turns a handler failure into HandleException, which skips the
            // IPBlockedEvent and is only logged as a warning.
            new IPAccessRuleEvent(context, rule).fireAndCheck();
            new IPBlockedEvent(context, ip).fire();
        } catch (HandleException e) {
            logger.log(Level.WARNING, names[0], e);
        }
    }

    /**
     * A missing class becomes NoClassDefFoundError with the original cause, thrown unchecked
     * through rethrow.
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
            chars[0] = (char)(chars[0] ^ 48);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5 from 126, 97, 79, 29, 48; for
     * example, index 3 uses 29. The result is interned.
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
                    key = 126;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 48;
                    break;
            }
            target[position] = (char)(current ^ key);
        }
        return new String(result).intern();
    }

    /**
     * Lets a checked Throwable propagate without a throws clause, and the return type exists only
     * so callers can write "throw rethrow(x)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
