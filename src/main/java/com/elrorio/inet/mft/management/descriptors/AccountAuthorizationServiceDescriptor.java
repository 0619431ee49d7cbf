/*
 * Holds two limits for an authorization service, a maximum attempt count and a maximum timeout,
 * and reports built-in defaults while either limit is unset. Setters run a check on the value
 * before storing it, and getters substitute the defaults for any stored value that is not
 * positive.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class AccountAuthorizationServiceDescriptor implements ServiceDescriptor {
    public static final int DEFAULT_ATTEMPTS = 3;
    /**
     * Evaluates to 60000 (1000 * 60); getMaxTimeout returns it while no positive timeout has been
     * stored.
     */
    public static final long DEFAULT_TIMEOUT = 1000 * 60;

    private int  maxAttempts;
    private long maxTimeout;

    public AccountAuthorizationServiceDescriptor(final int maxAttempts, final long maxTimeout) {
        setMaxAttempts(maxAttempts);
        setMaxTimeout(maxTimeout);
    }

    public AccountAuthorizationServiceDescriptor() {
    }

    /**
     * The no-arg constructor leaves the field at 0, so this returns DEFAULT_ATTEMPTS (3) until a
     * setter stores a positive count.
     */
    public int getMaxAttempts() {
        return maxAttempts > 0 ? maxAttempts : DEFAULT_ATTEMPTS;
    }

    public void setMaxAttempts(final int maxAttempts) {
        Assert.greater(maxAttempts, 0L, messages[1]);
        this.maxAttempts = maxAttempts;
    }

    public long getMaxTimeout() {
        return maxTimeout > 0 ? maxTimeout : DEFAULT_TIMEOUT;
    }

    public void setMaxTimeout(final long maxTimeout) {
        Assert.greater(maxTimeout, 0L, messages[1]);
        this.maxTimeout = maxTimeout;
    }

    /**
     * @return text representation of this service
     */
    public String toString() {
        return messages[0];
    }

    /**
     * Index 0 is the display text and index 1 is the message both setters pass to their checks;
     * each is built at class load through toCharBuffer and xorDecode.
     */
    private static final String[] messages = new String[] {
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer("")),
    };
    
    private static char[] toCharBuffer(String str) {
        char[] b = str.toCharArray();
        if (b.length == 1)
            b[0] = (char) (b[0] ^ 55);
        return b;
    }

    private static String xorDecode(char[] data) {
        char[] key = new char[] {
            75, 9, 44, 93, 55    
        };
        for (int i = 0, imax = data.length; i < imax; ++i) {
            data[i] = (char) (data[i] ^ key[i % key.length]);
        }
        
        return new String(data).intern();
    }
}
