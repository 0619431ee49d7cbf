/*
 * Action editor panel whose edited type is a class loaded by name. The constructor resolves that
 * class once, caches it in a static field, and passes it together with the single-property flag to
 * the ActionEditorPanel constructor. A missing class surfaces as NoClassDefFoundError.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;

public class ClassNamedPanel extends ActionEditorPanel {

    /**
     * Static cache shared by all instances and filled the first time a panel is built.
     */
    static Class resolvedClass;
    private static final String className = decode(unmask("")); //NON-NLS

    public ClassNamedPanel(EventContext context, boolean singleProperty) {
        // The lookup sits inside the super call's argument because no statement may run before
        // super(). The conditional assignment stops later constructions from loading the class
        // again.
        super(context, resolvedClass == null ? (resolvedClass = classForName(className)) : resolvedClass, singleProperty);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // Turns the checked exception into an Error, which is allowed in the constructor's
            // argument expression, and keeps the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    // Decodes an obfuscated string constant.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x62;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, then interns the
     * result.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
