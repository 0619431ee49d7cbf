/*
 * Holds two limits for a service descriptor: how many attempts are allowed and a timeout. Fields
 * left at zero by the no-argument constructor read back through the getters as DEFAULT_ATTEMPTS
 * and DEFAULT_TIMEOUT. Each setter passes its new value to Assert.greater with a bound of 0 before
 * storing it. The static message strings are built once, when the class loads, by toCharBuffer and
 * xorDecode.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class IPAuthorizationServiceDescriptor implements ServiceDescriptor
{

    public static final int DEFAULT_ATTEMPTS = 3;
    public static final long DEFAULT_TIMEOUT = 60000;

    private int maxAttempts;
    private long maxTimeout;

    /**
     * Built during static initialisation. Index 0 is the message passed with both setter checks,
     * and index 1 is what toString returns.
     */
    private static final String[] encodedStrings = new String[]{
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer(""))
    };
    
    public IPAuthorizationServiceDescriptor() {}

    public IPAuthorizationServiceDescriptor(int maxAttempts, long maxTimeout)
    {
        setMaxAttempts(maxAttempts);
        setMaxTimeout(maxTimeout);
    }

    public int getMaxAttempts()
    {
        // A stored value of zero or less falls back to the default, so a descriptor made with the
        // no-argument constructor reports 3.
        return maxAttempts > 0 ? maxAttempts : DEFAULT_ATTEMPTS;
    }

    public void setMaxAttempts(int maxAttempts)
    {
        Assert.greater(maxAttempts, 0L, encodedStrings[0]);
        this.maxAttempts = maxAttempts;
    }

    public long getMaxTimeout()
    {
        // The same fallback applies here: an unset timeout reads as 60000.
        return maxTimeout > 0 ? maxTimeout : DEFAULT_TIMEOUT;
    }

    public void setMaxTimeout(long maxTimeout)
    {
        Assert.greater(maxTimeout, 0L, encodedStrings[0]);
        this.maxTimeout = maxTimeout;
    }

    @Override
    public String toString()
    {
        return encodedStrings[1];
    }

    private static char[] toCharBuffer(String string) {
        // Only a one-char input gets an extra XOR with 0x3a before xorDecode applies the key.
        // Empty and longer inputs pass through unchanged.
        char[] chars = string.toCharArray();
        if (chars.length == 1) 
            chars[0] ^= 0x3a;
        return chars;
    }

    // XORs each char with a repeating five-char key
    private static String xorDecode(char[] chars) {
        char[] key = new char[]{'Q','W','t','v',':'};
        for (int i = 0, length = chars.length; i < length; ++i)
            chars[i] ^= key[i % key.length];
        // Interning makes the result the pooled instance for that text.
        return new String(chars).intern();
    }
}
