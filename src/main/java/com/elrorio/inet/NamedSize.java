package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * Immutable pair of a name and a non-negative size. The constructor validates both through Assert,
 * passing ERROR_MESSAGE for the size check.
 */
public final class NamedSize implements Command {

    private String name;
    private long size;

    /**
     * Static, so it is ready before any constructor uses it.
     */
    private static final String ERROR_MESSAGE = decodeChars(toMaskedChars(""));

    public NamedSize(String name, long size) {
        Assert.isValidString(name);
        // A size of zero passes; only negative sizes are rejected.
        Assert.greaterOrEqual(size, 0L, ERROR_MESSAGE);
        this.name = name;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    /**
     * Changes only a one-character input; other lengths pass through unchanged.
     */
    private static char[] toMaskedChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '(';
        }
        return chars;
    }

    /**
     * XOR with masks that repeat every five characters by index, then interned.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 106;
                    break;
                case 1:
                    mask = 54;
                    break;
                case 2:
                    mask = 127;
                    break;
                case 3:
                    mask = 77;
                    break;
                default:
                    mask = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
