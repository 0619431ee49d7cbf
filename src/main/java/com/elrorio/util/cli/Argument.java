/*
 * Wraps a single command-line string together with a parsed flag. Options set the flag when they
 * consume the argument, so later options skip it. Each Argument starts unparsed. toString joins
 * the value with one fixed message and one of two status messages, chosen by the flag.
 */
package com.elrorio.util.cli;

import com.elrorio.util.Assert;

/**
 * Used by CommandLine and Option classes
 */
public class Argument {
    private final String value;
    private boolean parsed;
    private static final String[] messages;
    static {
        messages =  new String[]{unscramble(toScrambledChars("")),
                                 unscramble(toScrambledChars("")),
                                 unscramble(toScrambledChars(""))};
    }

    /**
     * The value is validated before it is stored and is final afterwards. Only the parsed flag
     * ever changes.
     */
    public Argument(String value) {
        Assert.isValidString(value);
        this.value = value;
        parsed = false;
    }

    public String getValue() {
        return value;
    }

    public boolean isParsed() {
        return parsed;
    }

    /**
     * AbstractOption.optionFound and PairOption.optionFound set this flag. CommandLine builds
     * fresh Arguments on every setArguments call, so flags never carry over from one parse to the
     * next.
     */
    public void setParsed(boolean parsed) {
        this.parsed = parsed;
    }

    /**
     * The value, then messages[0], then messages[1] if parsed or messages[2] if not, are copied
     * into char arrays and concatenated in that order.
     */
    public String toString() {
        int len1 = value.length();
        char attrs1[] = new char[len1];
        value.getChars(0, len1, attrs1, 0);
        int len2 = messages[0].length();
        char attrs2[] = new char[len2];
        messages[0].getChars(0, len2, attrs2, 0);
        int len3 = parsed ? messages[1].length() : messages[2].length();
        char attrs3[] = new char[len3];
        if(parsed)
            messages[1].getChars(0, len3, attrs3, 0);
        else
            messages[2].getChars(0, len3, attrs3, 0);
        return (new StringBuffer(String.valueOf(attrs1))).append(attrs2)
            .append(attrs3).toString();
    }

    /**
     * A one-character input is XORed with a fixed key. Longer or empty input is returned
     * unchanged.
     */
    private static char[] toScrambledChars(String target) {
        char[] scrambled = target.toCharArray();
        if(scrambled.length == 1)
            scrambled[0] ^= 0x6b;
        return scrambled;
    }

    /**
     * Each character is XORed in place with a key picked by its index modulo 5. The default branch
     * is never reached because the remainder is always 0 to 4.
     */
    private static String unscramble(char[] scrambled) {
        for(int i = 0; i < scrambled.length; i++) {
            char cryptKey = 0;
            switch(i % 5) {
            default:
                break;

            case 0:
                cryptKey = 15;
                break;

            case 1:
                cryptKey = 92;
                break;

            case 2:
                cryptKey = 84;
                break;

            case 3:
                cryptKey = 1;
                break;

            case 4:
                cryptKey = 107;
                break;
            }
            scrambled[i] ^= cryptKey;
        }

        return (new String(scrambled)).intern();
    }
}
