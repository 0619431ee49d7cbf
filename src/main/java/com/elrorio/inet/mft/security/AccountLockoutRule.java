/*
 * Counts failed logins per user name and disables the account once that user's ThrottleLimit,
 * built from maxAttempts and windowMillis, reports itself expired. Login events create or bump a
 * counter in attemptsByUser, and each CurrentTimeEvent tick rescans the map, so a limit that
 * expires with time alone still triggers. disableAccount looks the account up through an
 * AccountEvent, turns it off, dispatches the update and announces it. Map access happens under the
 * instance lock, and bindEvents runs only after every field is assigned.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.CurrentTimeListener;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountEvent;
import com.elrorio.inet.mft.datastore.AccountUpdateRequest;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

public final class AccountLockoutRule extends AbstractAuthenticationModule implements UserLoginEvent.Handler, CurrentTimeListener {

    /**
     * Event class resolved by name on first bind or unbind and cached in a static field shared by
     * all instances.
     */
    static Class loginEventClass;

    static Class accountEventClass;

    private final int maxAttempts;
    private final long windowMillis;
    /**
     * Maps user name to its ThrottleLimit; it is a plain HashMap guarded by this object's monitor,
     * so every read or write must happen inside synchronized code.
     */
    private final Map attemptsByUser;
    
    /**
     * Strings built once at class load: entries 0 and 1 name the event classes bound here, 2 is
     * the message for both constructor assertions, and 3 prefixes the startup log line.
     */
    private static final String[] names = new String[]{
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
    };

    public AccountLockoutRule(Domain domain, int maxAttempts, long windowMillis) {
        super(domain);
        // Zero is accepted for both limits, and a negative value fails here before any handler is
        // bound.
        Assert.greaterOrEqual(maxAttempts, 0L, names[2]);
        this.maxAttempts = maxAttempts;
        Assert.greaterOrEqual(windowMillis, 0L, names[2]);
        this.windowMillis = windowMillis;
        attemptsByUser = new HashMap();
        logger.log(Level.INFO, names[3] + context);
        bindEvents();
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public long getWindowMillis() {
        return windowMillis;
    }

    /**
     * The user name is read outside the lock, but the lookup, create and increment steps run as
     * one locked step, so two concurrent failures for one user cannot each create a fresh counter
     * and lose a count.
     */
    public void handle(UserLoginEvent loginEvent) {
        String username = loginEvent.getUsername();
        synchronized (this) {
            if (loginEvent.isSuccess()) {
                // A successful login discards any partial failure count, so the next failure
                // starts a new counter.
                attemptsByUser.remove(username);
                if (IPAccessRule.unbindCounter == 0) {
                    return;
                }
            }
            // The counter is created on the first failure; whether a given count trips the limit
            // is left to ThrottleLimit.isExpired.
            ThrottleLimit entry = (ThrottleLimit) attemptsByUser.get(username);
            if (entry == null) {
                entry = new ThrottleLimit(maxAttempts, windowMillis);
                attemptsByUser.put(username, entry);
            }
            entry.increment();
            if (entry.isExpired()) {
                disableAccount(username);
            }
        }
    }

    /**
     * Sweeps every counter on each time tick, so an account whose limit expired with time alone is
     * handled without waiting for another login.
     */
    public void handle(CurrentTimeEvent timeEvent) {
        int unbindCounter = IPAccessRule.unbindCounter;
        synchronized (this) {
            for (Iterator tuple = attemptsByUser.entrySet().iterator(); tuple.hasNext(); ) {
                Map.Entry entry = (Map.Entry) tuple.next();
                if (((ThrottleLimit) entry.getValue()).isExpired()) {
                    disableAccount((String) entry.getKey());
                }
                if (unbindCounter != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Adds the two event registrations after the base class's own, and unbindEvents removes them
     * in the reverse order.
     */
    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind(loginEventClass == null ? (loginEventClass = loadClass(names[0])) : loginEventClass, this);
        context.bind(accountEventClass == null ? (accountEventClass = loadClass(names[1])) : accountEventClass, this);
    }

    protected synchronized void unbindEvents() {
        context.unbind(loginEventClass == null ? (loginEventClass = loadClass(names[0])) : loginEventClass, this);
        context.unbind(accountEventClass == null ? (accountEventClass = loadClass(names[1])) : accountEventClass, this);
        super.unbindEvents();
    }

    /**
     * The caller must hold the instance lock, because this method changes attemptsByUser. The
     * counter is removed first, so it resets even when the account is unknown or already disabled.
     */
    private void disableAccount(String username) {
        attemptsByUser.remove(username);
        // The account is fetched by firing an AccountEvent, and a null result ends the method with
        // nothing else done.
        Account account = new AccountEvent(context, username).fire().getAccount();
        if (account != null && account.isEnabled()) {
            account.setEnabled(false);
            try {
                // The disabled notice fires only if the update dispatch returns normally, and a
                // HandleException skips it while the account object stays flagged disabled.
                new AccountUpdateRequest(context, account).dispatch();
                new AccountDisabledEvent(context, username).fire();
            } catch (HandleException e) {
                // update failures are ignored
            }
        }
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError with the original as its cause, and
     * rethrow passes any Throwable through unchecked, so callers need no throws clause.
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
        // A single-char input is XORed with 56 here and then again by decodeString with the
        // index-0 key.
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 56);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index modulo 5 (118, 89, 98, 101, 56) and
     * interns the result; for example, index 7 gives 7 % 5 = 2, so key 98.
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
                    key = 118;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 56;
                    break;
            }
            target[position] = (char)(current ^ key);
        }
        return new String(result).intern();
    }

    /**
     * The type parameter lets a checked Throwable escape as if unchecked, and the RuntimeException
     * return type exists only so callers can write "throw rethrow(x)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
