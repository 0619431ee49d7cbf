/*
 * Wraps an int whose toString puts a prefix, decoded once at class load by the XOR helpers, in
 * front of the value.
 */
package com.elrorio;

public class IntValue {

    private int value;
    private static final String prefix = xorDecode(toXorChars(""));

    public IntValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String toString() {
        return prefix + value;
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 78;
        }
        return c;
    }

    private static String xorDecode(char[] n) {
        for (int l = n.length, i = 0; i < l; i++) {
            // Each char is XORed with this class's own five-char key, index i using key char i mod
            // 5.
            n[i] = (char) (n[i] ^ "2e\025lN".charAt(i % 5));
        }
        return new String(n).intern();
    }
}
