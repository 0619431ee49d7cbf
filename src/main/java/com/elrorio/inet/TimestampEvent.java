package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class TimestampEvent extends AbstractTimedCommand {
    public static TimestampEvent create(SessionContext sessioncontext, long l)
    {
        return new TimestampEvent(sessioncontext, lookupIdOf(sessioncontext), l);
    }

    public static TimestampEvent createAt(SessionContext sessioncontext, long l) {
        return new TimestampEvent(sessioncontext, lookupAltIdOf(sessioncontext), l);
    }

    public TimestampEvent(SessionContext sessioncontext, long l, long l1) {
        super(sessioncontext, l);
        timestamp = l1;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Renders label, id, label, timestamp, in that order.
        return (new StringBuffer()).append(strings[1]).append(id).append(strings[2]).append(timestamp).toString();
    }

    protected void accept(EventHandler eventhandler) {
        ((ChannelEventHandler4) eventhandler).onEvent(this);
    }

    /**
     * A one-character input gets an extra XOR with 38 before decodeString; longer input passes
     * through unchanged.
     */
    private static char[] decodeChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 38;
        }
        return ac;
    }

    /**
     * XORs each character with a key repeating every five positions, 13, 24, 33, 2, 38, so
     * position 5 uses 13 again. The array is changed in place and the result is interned.
     */
    private static java.lang.String decodeString(char ac[]) {
        int i = 0;
        for (int j = ac.length; j > i; i++) {
            char c = ac[i];
            char c1 = switch (i % 5) {
                case 0 -> 13; // '\r'
                case 1 -> 24; // '\030'
                case 2 -> 33; // '!'
                case 3 -> 2; // '\002'
                default -> 38; // '&'
            };
            ac[i] = (char) (c ^ c1);
        }

        return (new String(ac)).intern();
    }

    private final long timestamp;
    private static final String strings[];
    static {
        strings = (new String[] { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) });
    }

}
