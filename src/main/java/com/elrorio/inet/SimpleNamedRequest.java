/*
 * Models a command carrying a label and a detail, each checked with Assert.isValidString. Neither
 * value appears in getParametersString, which is always empty, and getName returns one string
 * decoded at class load. accept hands the command to a CommandHandler2. The class is not final,
 * unlike most of its siblings. Like NamedStringRequest, it exposes a package-visible classRef and
 * a loadClass helper for resolving a class by name once.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SimpleNamedRequest extends Command {

    private final String label;
    private final String detail;

    public SimpleNamedRequest(SessionContext context, String label, String detail) {
        super(context);
        Assert.isValidString(label);
        this.label = label;
        Assert.isValidString(detail);
        this.detail = detail;
    }

    public String getLabel() { return label; }
    public String getDetail() { return detail; }

    public String getName() { return NAME; }
    /**
     * Returns an empty string whatever the label and detail hold.
     */
    public String getParametersString() { return ""; }

    /**
     * A handler of any other type makes this cast throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((CommandHandler2)handler).handle9(this);
    }


    
    static Class classRef;

    private static final String NAME = decode(toChars(""));

    /**
     * Resolves a class by name, used to fill the cached class reference.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception in an Error, keeping it as the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a single-char entry gets this extra XOR.
        if (chars.length == 1) {
            chars[0] ^= 0x2a;
        }
        return chars;
    }

    // Decodes the name string with a rotating XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 84; break;
                case 1: key = 82; break;
                case 2: key = 28; break;
                case 3: key = 4; break;
                default: key = 42; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
