/*
 * Timed command that carries an id and a long value and is dispatched to a ChannelEventHandler5.
 * The two factory methods differ only in where the id comes from: create uses lookupIdOf on the
 * session, and createWithAlternate uses lookupAltIdOf. The public constructor takes an explicit
 * id.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class LongValueEvent2 extends AbstractTimedCommand {
    private final long value;
    /**
     * label[0] is the name; label[2] and label[1] go in front of the id and the value in the
     * parameter text.
     */
    private static final String[] label = new String[]{unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))};

    public static LongValueEvent2 create(SessionContext c, long value) {
        return new LongValueEvent2(c, lookupIdOf(c), value);
    }

    public static LongValueEvent2 createWithAlternate(SessionContext c, long value) {
        return new LongValueEvent2(c, lookupAltIdOf(c), value);
    }

    public LongValueEvent2(SessionContext c, long id, long value) {
        super(c, id);
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public String getName() {
        return LongValueEvent2.label[0];
    }

    public String getParametersString() {
        // For example, id 5 and value 42 give label[2], then "5", then label[1], then "42".
        return "" + LongValueEvent2.label[2] + id + LongValueEvent2.label[1] + value;
    }

    /**
     * Any handler that is not a ChannelEventHandler5 makes this cast fail.
     */
    protected void accept(EventHandler h) {
        ((ChannelEventHandler5)h).onEvent(this);
    }
    /**
     * Changes only input of exactly one character.
     */
    private static char[] scramble(String value) {
        char[] scrambled = value.toCharArray();
        if(scrambled.length == 1)
            scrambled[0] ^= '\u001f';
        return scrambled;
    }
    private static String unscramble(char[] scrambled) {
        int i = 0;
        for(int len = scrambled.length; len > i; ++i) {
            int key;
            // The key is chosen by index mod 5.
            switch(i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 31;
                    break;
            }
            scrambled[i] = (char)(scrambled[i] ^ key);
        }
        return (new String(scrambled)).intern();
    }
}
