/*
 * Builds an action editor panel whose target type is a class resolved by name at run time. The
 * class is cached in a static field on first construction. The class name is a static constant
 * unmasked once at class load by toXorChars then xorDecode. loadClass turns a missing class into a
 * NoClassDefFoundError.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;

public class ContextualPanel extends ActionEditorPanel {

    static Class targetType;
    private static final String className = xorDecode(toXorChars(""));

    public ContextualPanel(EventContext context, boolean initComponents) {
        // The class is resolved only while targetType is null, and later instances reuse it. The
        // check is not synchronized, so concurrent first constructions may each call loadClass.
        super(context, targetType == null ? (targetType = loadClass(ContextualPanel.className)) : targetType, initComponents);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException localClassNotFoundException1) {
            // Wraps the checked ClassNotFoundException as the cause of an unchecked error, so the
            // constructor need not declare it.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(localClassNotFoundException1);
        }
    }

    /**
     * Only a one-character input has its character XORed with 'q' here, before xorDecode applies
     * its per-position key. Longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'q';
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants
    private static String xorDecode(char[] chars)
    {
        // The key cycles by position modulo 5: 20, 104, 79, 32, 113. For example, position 7 gives
        // 7 % 5 = 2 and key 79. The array is changed in place and the result is interned.
        for (int i = 0, n = chars.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
