/*
 * Command that carries a string after Assert.isValidString checks it and it is upper-cased,
 * delivering itself to a ReplyEventHandler. The stored value is always the upper-case form, so
 * getValue and getParametersString never show what the caller passed.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class UpperCaseValueEvent extends Command {

    public static final String DEFAULT_PREFIX = "";
    public static final String DEFAULT_SUFFIX = "";

    private final String value;

    public UpperCaseValueEvent(SessionContext context, String value) {
        super(context);
        Assert.isValidString(value);
        // toUpperCase with no argument uses the default locale, so results can depend on it; a
        // Turkish default, for example, maps 'i' to a dotted capital I.
        this.value = value.toUpperCase();
    }

    /* public accessors */

    public String getValue() {
        return value;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // The label constant at index 0 goes directly before the upper-cased value.
        return strings[0]+value;
    }
    
    /* internal */

    protected void accept(EventHandler eventHandler) {
        ((ReplyEventHandler)eventHandler).onEvent(this);
    }
    
    /**
     * Index 1 is returned as the event name and index 0 is the parameter label.
     */
    private static final String strings[] = {
        decode(prepare("")),
        decode(prepare(""))
    };

    // String constants are stored XOR-masked and unmasked when the class loads.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x79;
        }
        return chars;
    }

    /**
     * Each char takes the key at its index modulo 5, and the interned result lets equal constants
     * share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 116; break;
                case 1: key = 86; break;
                case 2: key = 74; break;
                case 3: key = 79; break;
                default: key = 121; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static Class cachedClass;

    /**
     * Loads a class by name and rethrows a ClassNotFoundException as a NoClassDefFoundError that
     * keeps it as the cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
