/*
 * Timed message carrying a fixed integer index, built by passing 0 to the superclass constructor.
 * getParametersString joins a static prefix, the inherited timestamp, a separator and the index.
 * getName returns a fixed string, getItems returns null and accept does nothing with the handler
 * it gets.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

import java.util.List;

/** Indexed command. */
public class IndexedCommand extends TimedMessage {
    private final int index;
    private static final String[] strings;

    /** Creates instance. */
    public IndexedCommand(SessionContext context, int index) {
        // Always passes 0 as the superclass's second argument, whatever the index.
        super(context, 0L);
        this.index = index;
    }

    /** Returns event index. */
    public int getIndex() {
        return index;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // For index 7 the result is strings[2], then timestamp, then strings[1], then 7, joined in
        // that order with nothing added between.
        return strings[2] + timestamp + strings[1] + index;
    }

    protected List getItems() {
        // Returns null rather than an empty list.
        return null;
    }

    protected void accept(EventHandler handler) {
    }

    static {
        String[] s1 = new String[3];
        s1[0] = decodeString(toScrambledChars(""));
        s1[1] = decodeString(toScrambledChars(""));
        s1[2] = decodeString(toScrambledChars(""));
        strings = s1;
    }

    private static char[] toScrambledChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-character input has its character XORed; longer or empty inputs pass through
        // unchanged.
        if (chars.length == 1) {
            int tmp = chars[0];
            tmp ^= 7;
            chars[0] = (char) tmp;
        } 
        return chars;
    }

    private static String decodeString(char[] chars) {
        // XORs each character in place with a key picked by its position modulo 5, then interns
        // the result.
        for (int i = 0, len = chars.length; i < len; ++i) {
            int keyByte;
            switch (i % 5) {
                case 0:
                    keyByte = 108;
                    break;
                case 1:
                    keyByte = 103;
                    break;
                case 2:
                    keyByte = 126;
                    break;
                case 3:
                    keyByte = 3;
                    break;
                default:
                    keyByte = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ keyByte);
        }
        return new String(chars).intern();
    }
}
