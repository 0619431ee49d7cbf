/*
 * Accepts only classes whose direct superclass is one class loaded by name when this class
 * initializes. Deeper descendants and the class itself are rejected, and so are interfaces,
 * because their getSuperclass is null.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.ClassFilter;

class SubclassFilter implements ClassFilter {

    /**
     * cachedSuperclass is declared below without an initializer, so it is still null when this
     * runs, and it receives the loaded class.
     */
    private static final Class superclass = SubclassFilter.cachedSuperclass == null
            ? (SubclassFilter.cachedSuperclass = classForName(fromXorChars(toXorChars(""))))
            : SubclassFilter.cachedSuperclass;
    static Class cachedSuperclass;

    public boolean accept(Class candidate) {
        return superclass.equals(candidate.getSuperclass());
    }

    static Class classForName(String name) {
        try {
            // A missing class surfaces as NoClassDefFoundError during class initialization.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toXorChars(String input) {
        // Only a one-character input is changed, by XOR with 34.
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 34;
        }
        return chars;
    }

    // Decodes the characters with a repeating five-value XOR key.
    private static String fromXorChars(char[] signedChars) {
        // The key is picked by the index modulo 5; for example, index 6 gives 6 % 5 = 1 and key
        // 22.
        int i = 0;
        for (int length = signedChars.length; i < length; i++) {
            int stepKey;
            switch (i % 5) {
                case 0: {
                    stepKey = 46;
                    break;
                }
                case 1: {
                    stepKey = 22;
                    break;
                }
                case 2: {
                    stepKey = 48;
                    break;
                }
                case 3: {
                    stepKey = 7;
                    break;
                }
                default: {
                    stepKey = 34;
                    break;
                }
            }
            signedChars[i] ^= stepKey;
        }
        return new String(signedChars).intern();
    }
}
