/*
 * Models a command carrying a label and a detail string, both required to be non-null. The
 * two-argument constructor supplies an empty label. getName and getParametersString use labels
 * from a string table built at class load, and accept hands the command to a StatusEventHandler5.
 * The package-visible classRef and loadClass let other code resolve a class by name once and keep
 * the result.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedStringRequest extends Command {

    private final String label;
    private final String detail;

    /**
     * Note the parameter order: detail comes before label, while the checks and the fields run in
     * the reverse order.
     */
    public NamedStringRequest(SessionContext context, String detail, String label) {
        super(context);
        Assert.notNull(label);
        this.label = label;
        Assert.notNull(detail);
        this.detail = detail;
    }
    public NamedStringRequest(SessionContext context, String detail) { this(context, detail, ""); }
    
    public String getLabel() { return label; }
    public String getDetail() { return detail; }

    public String getName() { return STRINGS[2]; }
    /**
     * Shows the label first, then the detail.
     */
    public String getParametersString() { return new StringBuffer().append(STRINGS[1]).append(label).append(STRINGS[0]).append(detail)
            .toString(); }

    /**
     * A handler that is not a StatusEventHandler5 makes this cast throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((StatusEventHandler5)handler).process(this);
    }


    
    /**
     * Left null until other code in the package stores a loaded class here; it is not set in this
     * class.
     */
    static Class classRef;

    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    /**
     * Resolves a class by name, used to fill the cached class reference.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Rethrown as an unchecked Error with the original as its cause, so callers need no
            // throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only single-char entries get this extra XOR.
        if (chars.length == 1) {
            chars[0] ^= 0x63;
        }
        return chars;
    }

    // Decodes an entry of the string table with a rotating XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 36; break;
                case 1: key = 83; break;
                case 2: key = 38; break;
                case 3: key = 58; break;
                default: key = 99; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
