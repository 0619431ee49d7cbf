package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class PayloadEvent extends AbstractTimedCommand {
    public static PayloadEvent create(SessionContext sessioncontext, byte abyte0[]) {
        return new PayloadEvent(sessioncontext, lookupIdOf(sessioncontext), abyte0);
    }

    public static PayloadEvent create(SessionContext sessioncontext, String s) {
        return new PayloadEvent(sessioncontext, lookupAltIdOf(sessioncontext), StringTools.encode(s, strings[1]));
    }

    public PayloadEvent(SessionContext sessioncontext, long l, byte abyte0[]) {
        super(sessioncontext, l);
        Assert.notNull(abyte0);
        // The array is stored as given, not copied, and getPayload returns the same reference, so
        // outside changes to it show through getText.
        payload = abyte0;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getText() {
        return StringTools.decode(payload, strings[1]);
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Decodes the whole payload again on every call to append it after the id.
        return (new StringBuffer()).append(strings[2]).append(id).append(strings[3]).append(getText()).toString();
    }

    protected void accept(EventHandler eventhandler) {
        ((SessionEventHandler3) eventhandler).onSession(this);
    }

    /**
     * A one-character input gets an extra XOR with 46 before decodeString; longer input passes
     * through unchanged.
     */
    private static char[] decodeChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 46;
        }
        return ac;
    }

    /**
     * XORs each character with a key repeating every five positions, 34, 62, 61, 92, 46. The array
     * is changed in place and the result is interned.
     */
    private static java.lang.String decodeString(char ac[]) {
        int i = 0;
        for (int j = ac.length; j > i; i++) {
            char c = ac[i];
            char c1 = switch (i % 5) {
                case 0 -> 34; // '"'
                case 1 -> 62; // '>'
                case 2 -> 61; // '='
                case 3 -> 92; // '\\'
                default -> 46; // '.'
            };
            ac[i] = (char) (c ^ c1);
        }

        return (new String(ac)).intern();
    }

    private final byte payload[];
    private static final String strings[];
    static {
        strings = (new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))});
    }

}
