/*
 * Holds a request depth as its string form: either the shared INFINITY constant or a non-negative
 * integer. valueOf maps null, the INFINITY text matched without regard to case, and any
 * non-numeric input to INFINITY, and it wraps other input in a new instance. Equality and hashing
 * use only the stored string, so two separately built instances with the same number compare
 * equal.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.util.Assert;

public class Depth {
    public static final Depth ZERO = new Depth("");
    public static final Depth ONE = new Depth("");
    public static final Depth INFINITY = new Depth(xorDecode(toCharBuffer("")));
    private final String value;
    /**
     * Message prefix for the range check in the int constructor.
     */
    private static final String assertPrefix = xorDecode(toCharBuffer(""));

    public static Depth valueOf(String value) {
        try {
            // For example "2" gives a new Depth holding "2", "abc" throws NumberFormatException
            // and yields INFINITY, and "-1" parses and reaches the int constructor's check.
            return value == null || INFINITY.value.equalsIgnoreCase(value) ? INFINITY : new Depth(Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return INFINITY;
        }
    }

    public Depth(int value) {
        // Passes the value, the lower bound 0 and a message made of assertPrefix followed by the
        // value to Assert.greaterOrEqual.
        Assert.greaterOrEqual(value, 0L, assertPrefix + value);
        this.value = String.valueOf(value);
    }

    public int getValue() {
        // INFINITY is detected by identity and reports -1; every other instance parses its stored
        // string back to an int.
        return this == INFINITY ? -1 : Integer.parseInt(value);
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass means an instance of a subclass never equals a plain Depth.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Depth depth = (Depth) obj;
        return value.equals(depth.value);
    }

    public int hashCode() {
        return value.hashCode();
    }

    /**
     * Used only by the three constants, so the string goes through Assert.isValidString instead of
     * the numeric range check.
     */
    private Depth(String value) {
        Assert.isValidString(value);
        this.value = value;
    }

    private static char[] toCharBuffer(String input) {
        char[] chars;

        chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (((int) chars[0]) ^ 61);
        }
        return chars;
    }

    // Removes the rotating XOR mask from a string constant.
    private static String xorDecode(char[] chars) {
        int i;

        // Each character's key is picked by its index modulo 5, e.g. index 1 is XORed with 72; the
        // decoded text is interned.
        for (i = 0; i < chars.length; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 62);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 72);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 32);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 66);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 61);
                    break;
            }
        }
        return new String(chars).intern();
    }
}
