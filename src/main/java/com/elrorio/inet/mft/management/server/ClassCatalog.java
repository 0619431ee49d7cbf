/*
 * Supplies a fixed policy to the server through the ClassListProvider interface: 32 allowed
 * classes, three ExpiryPolicy rules built from constant numbers, and constant answers to the
 * feature checks. The class list is built once, during class initialization. Each entry's encoded
 * literal goes through decodeChars and then decodeString to become a class name, which loadClass
 * resolves, and the result is cached in its own lazyClassNN field. After that the list is only
 * read, by getAllowedClasses and isClassAllowed.
 */
package com.elrorio.inet.mft.management.server;

import java.util.Arrays;
import java.util.List;

public class ClassCatalog implements ClassListProvider {

    /**
     * Built when ClassCatalog is initialized, before any method can run. The lazyClassNN fields
     * are declared further down but have no initializers, so they still hold null here, and every
     * ternary takes the loading branch and stores its result. Adding an "= null" initializer to
     * those fields would reset them after this list is built. If any name fails to resolve,
     * loadClass throws and ClassCatalog cannot be initialized at all. Arrays.asList returns a
     * fixed-size list, so entries cannot be added or removed later.
     */
    private static final List classes = Arrays.asList(new Class[]{
            ClassCatalog.lazyClass01 == null ? (ClassCatalog.lazyClass01 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass01,
            ClassCatalog.lazyClass02 == null ? (ClassCatalog.lazyClass02 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass02,
            ClassCatalog.lazyClass03 == null ? (ClassCatalog.lazyClass03 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass03,
            ClassCatalog.lazyClass04 == null ? (ClassCatalog.lazyClass04 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass04,
            ClassCatalog.lazyClass05 == null ? (ClassCatalog.lazyClass05 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass05,
            ClassCatalog.lazyClass06 == null ? (ClassCatalog.lazyClass06 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass06,
            ClassCatalog.lazyClass07 == null ? (ClassCatalog.lazyClass07 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass07,
            ClassCatalog.lazyClass08 == null ? (ClassCatalog.lazyClass08 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass08,
            ClassCatalog.lazyClass09 == null ? (ClassCatalog.lazyClass09 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass09,
            ClassCatalog.lazyClass10 == null ? (ClassCatalog.lazyClass10 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass10,
            ClassCatalog.lazyClass11 == null ? (ClassCatalog.lazyClass11 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass11,
            ClassCatalog.lazyClass12 == null ? (ClassCatalog.lazyClass12 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass12,
            ClassCatalog.lazyClass13 == null ? (ClassCatalog.lazyClass13 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass13,
            ClassCatalog.lazyClass14 == null ? (ClassCatalog.lazyClass14 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass14,
            ClassCatalog.lazyClass15 == null ? (ClassCatalog.lazyClass15 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass15,
            ClassCatalog.lazyClass16 == null ? (ClassCatalog.lazyClass16 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass16,
            ClassCatalog.lazyClass17 == null ? (ClassCatalog.lazyClass17 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass17,
            ClassCatalog.lazyClass18 == null ? (ClassCatalog.lazyClass18 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass18,
            ClassCatalog.lazyClass19 == null ? (ClassCatalog.lazyClass19 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass19,
            ClassCatalog.lazyClass20 == null ? (ClassCatalog.lazyClass20 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass20,
            ClassCatalog.lazyClass21 == null ? (ClassCatalog.lazyClass21 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass21,
            ClassCatalog.lazyClass22 == null ? (ClassCatalog.lazyClass22 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass22,
            ClassCatalog.lazyClass23 == null ? (ClassCatalog.lazyClass23 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass23,
            ClassCatalog.lazyClass24 == null ? (ClassCatalog.lazyClass24 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass24,
            ClassCatalog.lazyClass25 == null ? (ClassCatalog.lazyClass25 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass25,
            ClassCatalog.lazyClass26 == null ? (ClassCatalog.lazyClass26 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass26,
            ClassCatalog.lazyClass27 == null ? (ClassCatalog.lazyClass27 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass27,
            ClassCatalog.lazyClass28 == null ? (ClassCatalog.lazyClass28 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass28,
            ClassCatalog.lazyClass29 == null ? (ClassCatalog.lazyClass29 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass29,
            ClassCatalog.lazyClass30 == null ? (ClassCatalog.lazyClass30 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass30,
            ClassCatalog.lazyClass31 == null ? (ClassCatalog.lazyClass31 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass31,
            ClassCatalog.lazyClass32 == null ? (ClassCatalog.lazyClass32 = loadClass(decodeString(decodeChars("")))) : ClassCatalog.lazyClass32
    });

    /**
     * Each call builds a new ExpiryPolicy from constant arguments, so no instance is shared
     * between callers. The two rules below follow the same pattern with their own constants.
     */
    public ExpiryPolicy getServiceCountRule() {
        return new ExpiryPolicy(250L, 0L);
    }

    public ExpiryPolicy getConnectionLimitRule() {
        return new ExpiryPolicy(5L, 0L);
    }

    public ExpiryPolicy getUserCountRule() {
        return new ExpiryPolicy(250L, 0L);
    }

    /**
     * Copies the list into a new array of exactly the list's size, so changing the returned array
     * leaves the catalog unchanged.
     */
    public Class[] getAllowedClasses() {
        return (Class[]) classes.toArray(new Class[classes.size()]);
    }

    /**
     * The four feature answers are constants: only the check is allowed, and upload, UI selection
     * and emailing files are refused whatever the caller passes or the state is.
     */
    public boolean isCheckAllowed() {
        return true;
    }

    public boolean isUploadAllowed() {
        return false;
    }

    public boolean isUiSelectionAllowed() {
        return false;
    }

    public boolean isEmailFileAllowed() {
        return false;
    }

    /**
     * List.contains compares with Class.equals, so only the exact listed classes pass and a
     * subclass of a listed class is refused. A null argument gives false, because Class.forName
     * never returns null and so no list entry is null.
     */
    public boolean isClassAllowed(Class clazz) {
        return classes.contains(clazz);
    }

    /**
     * Refuses nothing, for any argument including null.
     */
    public boolean isDenied(Class clazz) {
        return false;
    }

    /**
     * One cache per entry of classes, filled in list order while the class initializes. This class
     * does not read them again after that.
     */
    static Class lazyClass01;
    static Class lazyClass02;
    static Class lazyClass03;
    static Class lazyClass04;
    static Class lazyClass05;
    static Class lazyClass06;
    static Class lazyClass07;
    static Class lazyClass08;
    static Class lazyClass09;
    static Class lazyClass10;
    static Class lazyClass11;
    static Class lazyClass12;
    static Class lazyClass13;
    static Class lazyClass14;
    static Class lazyClass15;
    static Class lazyClass16;
    static Class lazyClass17;
    static Class lazyClass18;
    static Class lazyClass19;
    static Class lazyClass20;
    static Class lazyClass21;
    static Class lazyClass22;
    static Class lazyClass23;
    static Class lazyClass24;
    static Class lazyClass25;
    static Class lazyClass26;
    static Class lazyClass27;
    static Class lazyClass28;
    static Class lazyClass29;
    static Class lazyClass30;
    static Class lazyClass31;
    static Class lazyClass32;

    // Resolves a class by name, failing like an unresolved class literal
    static Class loadClass(String s) {
        try {
            // Class.forName resolves and initializes the named class with this class's defining
            // loader.
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            // The ClassNotFoundException stays attached as the cause, so the trace still shows
            // which name failed. NoClassDefFoundError is an Error, so a failure here during static
            // initialization propagates as-is rather than being wrapped in
            // ExceptionInInitializerError.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * toCharArray returns a fresh array, so the literal itself is never modified. Only a
     * one-character input gets an extra XOR with 0x23 here. Longer input is returned untouched for
     * decodeString, which XORs every character again.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x23;
        }
        return chars;
    }

    // Reverses the XOR masking of the obfuscated string constants
    private static String decodeString(char[] chars) {
        // Each character is XORed with a key chosen by its index modulo 5, so the key pattern
        // repeats every five characters. For example, index 7 gives 7 % 5 = 2 and uses 41. XOR
        // with the same key undoes itself, so running this loop twice restores the input.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal decoded names share one String object.
        return new String(chars).intern();
    }

}
