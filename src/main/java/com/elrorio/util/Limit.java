/*
 * Counts events against a fixed non-negative ceiling: callers call increment per event and check
 * isExceeded, and the counter keeps rising past the ceiling.
 */
package com.elrorio.util;

public class Limit {
    // members

    private final long value;
    private long counter;

    // business methods

    public long getValue() {
        return value;
    }

    public long getCounter() {
        return counter;
    }

    public void increment() {
        counter++;
    }

    public boolean isExceeded() {
        // True once counter reaches value, so Limit(3) is exceeded after the third increment and
        // Limit(0) from the start.
        return value <= counter;
    }

    // object protocol

    public Limit(long value) {
        Assert.greaterOrEqual(value, 0, message);
        this.value = value;
    }

    // messages

    private static final String message = decode(prepare(""));

    // string decoding

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 100;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= (char) (i % 5 == 0 ? 9 : i % 5 == 1 ? 68 : i % 5 == 2 ? 69 : i % 5 == 3 ? 57 : 100);
        }
        return new String(chars).intern();
    }
}
