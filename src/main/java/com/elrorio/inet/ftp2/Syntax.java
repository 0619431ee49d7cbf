/*
 * Shared control-channel constants: three forms of the space character, the CRLF terminator that
 * MessageChannel writes after each message and reads lines up to, and two text constants built by
 * the class's own char transform.
 */
package com.elrorio.inet.ftp2;

public final class Syntax {

    /**
     * Private, so no instances can be made; only the static members are used.
     */
    private Syntax() {
    }

    public static final String SPACE = " ";

    public static final char SPACE_CHAR = ' ';

    public static final byte SPACE_BYTE = (byte) ' ';

    /**
     * Static initialisers run in text order, but the helpers read no static fields, so these
     * constants do not depend on CRLF.
     */
    public static final String PRIMARY_TEXT = fromKeyedChars(toKeyedChars(""));

    public static final byte[] CRLF = { '\r', '\n' };

    public static final String SECONDARY_TEXT = fromKeyedChars(toKeyedChars(""));

    /**
     * Changes the input only when it has exactly one char.
     */
    private static char[] toKeyedChars(String data) {
        char[] chars = data.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 42;
        }

        return chars;
    }

    /**
     * XORs each char with one of five keys chosen by its position modulo 5, then interns the
     * result.
     */
    private static String fromKeyedChars(char[] chars) {
        int i = 0, n = chars.length;
        for (; i < n; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 82);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 49);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 2);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 30);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 42);
                    break;
            }
        }

        return new String(chars).intern();
    }

}
