/*
 * Builds HmacDigest byte streams that share a category and name fixed at construction, and reports
 * its capacity as its id.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * Creates <code>HmacDigest</code> instances.
 */
public final class PacketFactory
        implements PayloadFactory {
    private final String category;
    private final String name;
    private final int capacity;
    private static final String labels =
            decodeString(decodeChars(""));


    /**
     * Assert checks that category is a valid string and that capacity is above 0. name is stored
     * before any check and is never checked, so it may be null.
     */
    public PacketFactory(final String category, final String name, final int capacity) {
        this.name = name;
        Assert.isValidString(category);
        this.category = category;
        Assert.greater(capacity, 0L, labels);
        this.capacity = capacity;
    }

    /**
     * Returns the constructor's capacity unchanged, so the id is always greater than zero.
     */
    public int getId() {
        return capacity;
    }

    public ByteStream2 create(byte[] data) {
        // Each call builds a new HmacDigest over the given data with this factory's category and
        // name.
        return new HmacDigest(category, name, data);
    }

    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 12;
        }

        return c;
    }

    private static String decodeString(char[] c) {
        int i = 0;

        for (int n = c.length; i < n; ++i) {
            c[i] = (char) (c[i] ^ getMask(i));
        }

        return (new String(c)).intern();
    }

    private static int getMask(int i) {
        switch (i % 5) {
            case 0:
                return 57;
            case 1:
                return 115;
            case 2:
                return 28;
            case 3:
                return 93;
            default:
                return 12;
        }
    }
}
