/*
 * Command that carries one string value, checked by Assert.isValidString, and sends itself to a
 * StatusEventHandler8 visitor. Its name and parameter text come from a static label table. Each
 * table entry is passed through scramble and then unscramble once, when the class loads. After
 * that, getName and getParametersString only read the interned strings that result.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ArgumentEvent2 extends Command {
    public static final String SEP_B = "";
    public static final String SEP_C = "";
    public static final String SEP_D = "";
    public static final String SEP_E = "";
    private final String value;
    static Class cachedClass;

    /**
     * Both entries are built during class initialization: label[0] goes in front of the value in
     * getParametersString, and label[1] is the command name.
     */
    private static final String[] label = new String[]{unscramble(scramble("")), unscramble(scramble(""))};

    public ArgumentEvent2(SessionContext c, String value) {
        super(c);
        Assert.isValidString(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return ArgumentEvent2.label[1];
    }

    public String getParametersString() {
        return "" + ArgumentEvent2.label[0] + value;
    }

    /**
     * The handler is cast to StatusEventHandler8, so dispatching to a handler of any other type
     * ends in a ClassCastException.
     */
    protected void accept(EventHandler h) {
        ((StatusEventHandler8)h).visit(this);
    }

    /**
     * Wraps the checked ClassNotFoundException in a NoClassDefFoundError and keeps it as the
     * cause, so callers can load a class by name without declaring a checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }
    /**
     * Changes only an input of exactly one character, XORing it with one fixed key; empty or
     * longer input comes back as an unchanged new char array.
     */
    private static char[] scramble(String value) {
        char[] scrambled = value.toCharArray();
        if(scrambled.length == 1)
            scrambled[0] = (char) (scrambled[0] ^ 's');
        return scrambled;
    }
    private static String unscramble(char[] scrambled) {
        int i = 0;
        // Each char is XORed with a key chosen by its index mod 5, so the keys repeat every five
        // positions; for example, index 7 gives 7 % 5 = 2 and uses the case 2 key. Running the
        // same loop twice gives back the input.
        for(int len = scrambled.length; len > i; ++i) {
            int key;
            switch(i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 115;
                    break;
            }
            scrambled[i] = (char)(scrambled[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return (new String(scrambled)).intern();
    }

}
