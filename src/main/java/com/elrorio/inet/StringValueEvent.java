/*
 * Command that carries one non-null string and delivers itself to a MessageEventHandler2. Its name
 * and its parameter label both come from constants decoded when the class loads, and
 * getParametersString puts the label directly before the value.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringValueEvent extends Command {
    
    private final String value;

    public StringValueEvent(SessionContext context, String value) {
        super(context);
        // Only null is rejected; an empty value is kept as it is.
        Assert.notNull(value);
        this.value = value;
    }

    /* public accessors */

    public String getValue() {
        return value;
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        return strings[0]+value;
    }
    
    /* internal */

    protected void accept(EventHandler eventHandler) {
        ((MessageEventHandler2)eventHandler).handleMessage(this);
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
            // A single-character input is XORed here with the same value as decode's fifth key,
            // before decode runs over it.
            chars[0] ^= 9;
        }
        return chars;
    }

    /**
     * Walks the chars, picks one of five keys by index modulo 5 for each, and interns the result
     * so equal constants share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 5; break;
                case 1: key = 108; break;
                case 2: key = 107; break;
                case 3: key = 92; break;
                default: key = 9; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static Class cachedClass;

    /**
     * Loads a class by name and turns a ClassNotFoundException into an unchecked
     * NoClassDefFoundError that keeps it as the cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
