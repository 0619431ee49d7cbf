/*
 * Holds one positive limit on uploads per session. A stored 0 reads back as DEFAULT_VALUE. The
 * setter checks with Assert.greater against 0 using message index 1. toString returns index 0, and
 * both strings are decoded at class load.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class MaxSessionUploadsServiceDescriptor implements ServiceDescriptor
{

    public static final int DEFAULT_VALUE = 1000;

    private int value;

    private static final String[] encodedStrings = new String[]{
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer(""))
    };

    public MaxSessionUploadsServiceDescriptor(int value)
    {
        setValue(value);
    }

    public MaxSessionUploadsServiceDescriptor() {}

    public int getValue()
    {
        // An unset descriptor yields 1000, and one set to 3 yields 3.
        return value > 0 ? value : DEFAULT_VALUE;
    }

    public void setValue(int value)
    {
        // The int widens to long to match the 0L bound.
        Assert.greater(value, 0L, encodedStrings[1]);
        this.value = value;
    }

    @Override
    public String toString()
    {
        return encodedStrings[0];
    }

    private static char[] toCharBuffer(String string) {
        char[] chars = string.toCharArray();
        // The XOR with 0x39 applies only for a one-char input.
        if (chars.length == 1) 
            chars[0] ^= 0x39;
        return chars;
    }

    // XORs each char with a repeating five-char key
    private static String xorDecode(char[] chars) {
        char[] key = new char[]{']','a','e','K','9'};
        for (int i = 0, length = chars.length; i < length; ++i)
            chars[i] ^= key[i % key.length];
        return new String(chars).intern();
    }
}
