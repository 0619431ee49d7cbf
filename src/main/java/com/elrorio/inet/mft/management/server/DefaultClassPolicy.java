/*
 * Answers a fixed set of policy questions about classes and limits for the management server,
 * backed by two class lists that are built once when the class is initialized. Each list entry is
 * resolved by turning an encoded string into a class name with toXorChars and then xorDecode,
 * loading it with loadClass, and caching the result in one of the static cachedClass fields.
 * isClassAllowed and getAllowedClasses read the first list and isDenied reads the second. The
 * permission flags always return true, and each rule getter builds a new ExpiryPolicy on every
 * call.
 */
package com.elrorio.inet.mft.management.server;

import java.util.Arrays;
import java.util.List;

public class DefaultClassPolicy implements ClassListProvider {

    /**
     * Lazily filled caches for the loaded classes, one per list entry. They are still null when
     * the list initializers below run, so each ternary always takes its loading branch during
     * class initialization.
     */
    static Class cachedClass1;
    static Class cachedClass2;
    static Class cachedClass3;
    static Class cachedClass4;
    static Class cachedClass5;
    static Class cachedClass6;
    static Class cachedClass7;
    static Class cachedClass8;
    static Class cachedClass9;
    static Class cachedClass10;
    static Class cachedClass11;
    static Class cachedClass12;
    static Class cachedClass13;
    static Class cachedClass14;
    static Class cachedClass15;
    static Class cachedClass16;
    static Class cachedClass17;
    static Class cachedClass18;
    static Class cachedClass19;
    static Class cachedClass20;
    static Class cachedClass21;
    static Class cachedClass22;
    static Class cachedClass23;
    static Class cachedClass24;
    static Class cachedClass25;
    static Class cachedClass26;
    static Class cachedClass27;
    static Class cachedClass28;
    static Class cachedClass29;
    static Class cachedClass30;
    static Class cachedClass31;
    static Class cachedClass32;
    static Class cachedClass33;
    static Class cachedClass34;
    static Class cachedClass35;

    /**
     * Fixed-size list of 33 classes used by isClassAllowed and getAllowedClasses. Any class that
     * fails to load throws NoClassDefFoundError out of the static initializer, so the whole policy
     * class then cannot be initialized.
     */
    private static final List exemptClasses = Arrays.asList(
            new Class[] {cachedClass1 == null ? (cachedClass1 = loadClass(xorDecode(toXorChars("")))) : cachedClass1, cachedClass2 == null ? (cachedClass2 = loadClass(xorDecode(toXorChars("")))) : cachedClass2, cachedClass3 == null ? (cachedClass3 = loadClass(xorDecode(toXorChars("")))) : cachedClass3, cachedClass4 == null ? (cachedClass4 = loadClass(xorDecode(toXorChars("")))) : cachedClass4, cachedClass5 == null ? (cachedClass5 = loadClass(xorDecode(toXorChars("")))) : cachedClass5, cachedClass6 == null ? (cachedClass6 = loadClass(xorDecode(toXorChars("")))) : cachedClass6, cachedClass7 == null ? (cachedClass7 = loadClass(xorDecode(toXorChars("")))) : cachedClass7, cachedClass8 == null ? (cachedClass8 = loadClass(xorDecode(toXorChars("")))) : cachedClass8, cachedClass9 == null ? (cachedClass9 = loadClass(xorDecode(toXorChars("")))) : cachedClass9, cachedClass10 == null ? (cachedClass10 = loadClass(xorDecode(toXorChars("")))) : cachedClass10, cachedClass11 == null ? (cachedClass11 = loadClass(xorDecode(toXorChars("")))) : cachedClass11, cachedClass12 == null ? (cachedClass12 = loadClass(xorDecode(toXorChars("")))) : cachedClass12, cachedClass13 == null ? (cachedClass13 = loadClass(xorDecode(toXorChars("")))) : cachedClass13, cachedClass14 == null ? (cachedClass14 = loadClass(xorDecode(toXorChars("")))) : cachedClass14, cachedClass15 == null ? (cachedClass15 = loadClass(xorDecode(toXorChars("")))) : cachedClass15, cachedClass16 == null ? (cachedClass16 = loadClass(xorDecode(toXorChars("")))) : cachedClass16, cachedClass17 == null ? (cachedClass17 = loadClass(xorDecode(toXorChars("")))) : cachedClass17, cachedClass18 == null ? (cachedClass18 = loadClass(xorDecode(toXorChars("")))) : cachedClass18, cachedClass19 == null ? (cachedClass19 = loadClass(xorDecode(toXorChars("")))) : cachedClass19, cachedClass20 == null ? (cachedClass20 = loadClass(xorDecode(toXorChars("")))) : cachedClass20, cachedClass21 == null ? (cachedClass21 = loadClass(xorDecode(toXorChars("")))) : cachedClass21, cachedClass22 == null ? (cachedClass22 = loadClass(xorDecode(toXorChars("")))) : cachedClass22, cachedClass23 == null ? (cachedClass23 = loadClass(xorDecode(toXorChars("")))) : cachedClass23, cachedClass24 == null ? (cachedClass24 = loadClass(xorDecode(toXorChars("")))) : cachedClass24, cachedClass25 == null ? (cachedClass25 = loadClass(xorDecode(toXorChars("")))) : cachedClass25, cachedClass26 == null ? (cachedClass26 = loadClass(xorDecode(toXorChars("")))) : cachedClass26, cachedClass27 == null ? (cachedClass27 = loadClass(xorDecode(toXorChars("")))) : cachedClass27, cachedClass28 == null ? (cachedClass28 = loadClass(xorDecode(toXorChars("")))) : cachedClass28, cachedClass29 == null ? (cachedClass29 = loadClass(xorDecode(toXorChars("")))) : cachedClass29, cachedClass30 == null ? (cachedClass30 = loadClass(xorDecode(toXorChars("")))) : cachedClass30, cachedClass31 == null ? (cachedClass31 = loadClass(xorDecode(toXorChars("")))) : cachedClass31, cachedClass32 == null ? (cachedClass32 = loadClass(xorDecode(toXorChars("")))) : cachedClass32, cachedClass33 == null ? (cachedClass33 = loadClass(xorDecode(toXorChars("")))) : cachedClass33 });

    /**
     * Two further classes, resolved the same way as the first list, that isDenied checks against.
     */
    private static final List secondaryClasses = Arrays.asList(
            new Class[] {cachedClass34 == null ? (cachedClass34 = loadClass(xorDecode(toXorChars("")))) : cachedClass34, cachedClass35 == null ? (cachedClass35 = loadClass(xorDecode(toXorChars("")))) : cachedClass35 });

    public DefaultClassPolicy() {
        super();
    }

    public boolean isCheckAllowed() {
        return true;
    }

    public boolean isUploadAllowed() {
        return true;
    }

    public boolean isUiSelectionAllowed() {
        return true;
    }

    public boolean isEmailFileAllowed() {
        return true;
    }

    /**
     * Membership is tested with List.contains, so it relies on Class equality, which is identity.
     * A class with the same name from another class loader does not match, and null returns false.
     */
    public boolean isClassAllowed(Class tClass) {
        return exemptClasses.contains( tClass );
    }

    public boolean isDenied(Class tClass) {
        return secondaryClasses.contains( tClass );
    }

    /**
     * Copies into an array sized to the list, so callers get a new array each time and cannot
     * change the fixed list through it.
     */
    public Class[] getAllowedClasses() {
        return (Class[]) (exemptClasses.toArray( new Class[ exemptClasses.size() ] ));
    }

    /**
     * A new ExpiryPolicy is built on each call, so callers never share one instance. The same
     * holds for the other two rule getters.
     */
    public ExpiryPolicy getServiceCountRule() {
        ExpiryPolicy lifecycle = new ExpiryPolicy( 2L, 0L );
        return lifecycle;
    }

    public ExpiryPolicy getConnectionLimitRule() {
        ExpiryPolicy lifecycle = new ExpiryPolicy( 1L, 0L );
        return lifecycle;
    }

    public ExpiryPolicy getUserCountRule() {
        ExpiryPolicy lifecycle = new ExpiryPolicy( 1L, 0L );
        return lifecycle;
    }

    /**
     * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError so it can
     * be called inside the field initializers. The original exception is kept as the cause.
     */
    static Class loadClass(final String className) {
        try {
            return Class.forName( className );
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause( cnfe );
        }
    }

    /**
     * Splits the string into a new char array. Only a one-character input has its single char
     * XORed with a constant here, and longer inputs pass through unchanged before xorDecode.
     */
    private static char[] toXorChars(final String str) {
        final char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'l';
        }
        return chars;
    }

    /**
     * XORs each char in place with a key that repeats every five positions. Index 7, for example,
     * uses the key for 7 % 5 = 2. The result is interned, so equal names share one String
     * instance.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            chars[i] ^= (char) ((i % 5) == 0 ? 'I' : (i % 5) == 1 ? 'q' : (i % 5) == 2 ? '\u0019' : (i % 5) == 3 ? '`' : 'l');
        }
        return new String(chars).intern();
    }
}
