package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

public final class ValidatedTaskEvent extends Command {
    public ValidatedTaskEvent(SessionContext sessioncontext, String s) {
        super(sessioncontext);
        com.elrorio.util.Assert.isValidString(s);
        value = s;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        return (new StringBuffer()).append(strings[0]).append(value).toString();
    }

    protected void accept(EventHandler eventhandler) {
        ((ChannelEventHandler3) eventhandler).onChannelEvent(this);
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
     * A one-character input gets an extra XOR with 55 before decodeString; longer input passes
     * through unchanged.
     */
    private static char[] decodeChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 55;
        }
        return ac;
    }

    /**
     * XORs each character with a key repeating every five positions, 91, 97, 76, 111, 55, so
     * position 5 uses 91 again. The array is changed in place and the result is interned.
     */
    private static java.lang.String decodeString(char ac[]) {
        int i = 0;
        for (int j = ac.length; j > i; i++) {
            char c = ac[i];
            char c1 = switch (i % 5) {
                case 0 -> 91; // '['
                case 1 -> 97; // 'a'
                case 2 -> 76; // 'L'
                case 3 -> 111; // 'o'
                default -> 55; // '7'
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
