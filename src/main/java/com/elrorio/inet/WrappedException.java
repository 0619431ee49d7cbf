package com.elrorio.inet;

import java.io.IOException;

/**
 * IOException whose third constructor builds a message from MESSAGES[1], the wrapped exception's
 * class name, MESSAGES[0] and its message. A null message is appended as the text "null" by
 * StringBuffer, and a null exception throws NullPointerException.
 */
public class WrappedException extends IOException {

    /**
     * Static, so both entries are set before any constructor reads them.
     */
    private static final String[] MESSAGES = new String[] {
        decodeChars(toMaskedChars("")),
        decodeChars(toMaskedChars("")),
    };

    public WrappedException() {
    }

    public WrappedException(String message) {
        super(message);
    }

    public WrappedException(Exception e) {
        this(new StringBuffer().append(MESSAGES[1]).append(e.getClass().getName()).append(MESSAGES[0]).append(e.getMessage()).toString());
    }

    /**
     * Changes only a one-character input; other lengths pass through unchanged.
     */
    private static char[] toMaskedChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '|';
        }
        return chars;
    }

    /**
     * XOR in place with masks repeating every five indices, then interned.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 81;
                    break;
                case 1:
                    mask = 52;
                    break;
                case 2:
                    mask = 11;
                    break;
                case 3:
                    mask = 48;
                    break;
                default:
                    mask = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

}
