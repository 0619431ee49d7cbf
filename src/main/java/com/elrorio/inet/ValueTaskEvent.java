package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

public final class ValueTaskEvent extends Command {
    public ValueTaskEvent(SessionContext sessioncontext, String s) {
        super(sessioncontext);
        value = s;
    }

    public ValueTaskEvent(SessionContext sessioncontext, Payload payload) {
        // A null payload throws NullPointerException here, before the other constructor runs.
        this(sessioncontext, payload.toString());
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        return (new StringBuffer()).append(strings[1]).append(value).toString();
    }

    protected void accept(EventHandler eventhandler) {
        ((SessionEventHandler2) eventhandler).onEvent(this);
    }

    /**
     * Turning the checked ClassNotFoundException into an Error lets callers use this without a
     * throws clause; cachedClass is a static slot that nothing in this class assigns.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    /**
     * A one-character input gets an extra XOR with 58 before decodeString; longer input passes
     * through unchanged.
     */
    private static char[] decodeChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 58;
        }
        return ac;
    }

    /**
     * XORs each character with a key repeating every five positions, 44, 104, 62, 99, 58, so
     * position 7 uses 62. The array is changed in place and the result is interned.
     */
    private static java.lang.String decodeString(char ac[])
    {
        int i = 0;
        for (int j = ac.length; j > i; i++) {
            char c = ac[i];
            char c1 = switch (i % 5) {
                case 0 -> 44; // ','
                case 1 -> 104; // 'h'
                case 2 -> 62; // '>'
                case 3 -> 99; // 'c'
                default -> 58; // ':'
            };
            ac[i] = (char) (c ^ c1);
        }

        return (new String(ac)).intern();
    }

    private final String value;
    private static final String strings[];
    static Class cachedClass;
    static {
        strings = (new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))});
    }

}
