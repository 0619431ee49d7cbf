/*
 * A fixed ClassListProvider policy. It holds a list of 32 classes resolved by name while the class
 * initializes, three ExpiryPolicy rules, and constant permission flags. Each class name comes from
 * passing a literal through toXorChars and then decodeString, and is resolved by loadClass. Each
 * resolved class is cached in its own cachedClassN field as the list is built. isClassAllowed and
 * getAllowedClasses both answer from that one list, and a name that cannot be resolved makes the
 * whole class fail to initialize.
 */
package com.elrorio.inet.mft.management.server;

import java.util.Arrays;
import java.util.List;

public class MessageClassRegistry implements ClassListProvider {

    // The cache fields are declared below, so they are read through the class name here.
    private static final List registeredClasses = Arrays.asList(new Class[]{
            MessageClassRegistry.cachedClass1 == null ? (MessageClassRegistry.cachedClass1 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass1,
            MessageClassRegistry.cachedClass2 == null ? (MessageClassRegistry.cachedClass2 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass2,
            MessageClassRegistry.cachedClass3 == null ? (MessageClassRegistry.cachedClass3 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass3,
            MessageClassRegistry.cachedClass4 == null ? (MessageClassRegistry.cachedClass4 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass4,
            MessageClassRegistry.cachedClass5 == null ? (MessageClassRegistry.cachedClass5 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass5,
            MessageClassRegistry.cachedClass6 == null ? (MessageClassRegistry.cachedClass6 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass6,
            MessageClassRegistry.cachedClass7 == null ? (MessageClassRegistry.cachedClass7 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass7,
            MessageClassRegistry.cachedClass8 == null ? (MessageClassRegistry.cachedClass8 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass8,
            MessageClassRegistry.cachedClass9 == null ? (MessageClassRegistry.cachedClass9 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass9,
            MessageClassRegistry.cachedClass10 == null ? (MessageClassRegistry.cachedClass10 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass10,
            MessageClassRegistry.cachedClass11 == null ? (MessageClassRegistry.cachedClass11 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass11,
            MessageClassRegistry.cachedClass12 == null ? (MessageClassRegistry.cachedClass12 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass12,
            MessageClassRegistry.cachedClass13 == null ? (MessageClassRegistry.cachedClass13 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass13,
            MessageClassRegistry.cachedClass14 == null ? (MessageClassRegistry.cachedClass14 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass14,
            MessageClassRegistry.cachedClass15 == null ? (MessageClassRegistry.cachedClass15 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass15,
            MessageClassRegistry.cachedClass16 == null ? (MessageClassRegistry.cachedClass16 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass16,
            MessageClassRegistry.cachedClass17 == null ? (MessageClassRegistry.cachedClass17 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass17,
            MessageClassRegistry.cachedClass18 == null ? (MessageClassRegistry.cachedClass18 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass18,
            MessageClassRegistry.cachedClass19 == null ? (MessageClassRegistry.cachedClass19 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass19,
            MessageClassRegistry.cachedClass20 == null ? (MessageClassRegistry.cachedClass20 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass20,
            MessageClassRegistry.cachedClass21 == null ? (MessageClassRegistry.cachedClass21 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass21,
            MessageClassRegistry.cachedClass22 == null ? (MessageClassRegistry.cachedClass22 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass22,
            MessageClassRegistry.cachedClass23 == null ? (MessageClassRegistry.cachedClass23 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass23,
            MessageClassRegistry.cachedClass24 == null ? (MessageClassRegistry.cachedClass24 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass24,
            MessageClassRegistry.cachedClass25 == null ? (MessageClassRegistry.cachedClass25 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass25,
            MessageClassRegistry.cachedClass26 == null ? (MessageClassRegistry.cachedClass26 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass26,
            MessageClassRegistry.cachedClass27 == null ? (MessageClassRegistry.cachedClass27 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass27,
            MessageClassRegistry.cachedClass28 == null ? (MessageClassRegistry.cachedClass28 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass28,
            MessageClassRegistry.cachedClass29 == null ? (MessageClassRegistry.cachedClass29 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass29,
            MessageClassRegistry.cachedClass30 == null ? (MessageClassRegistry.cachedClass30 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass30,
            MessageClassRegistry.cachedClass31 == null ? (MessageClassRegistry.cachedClass31 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass31,
            MessageClassRegistry.cachedClass32 == null ? (MessageClassRegistry.cachedClass32 = loadClass(decodeString(toXorChars("")))) : MessageClassRegistry.cachedClass32
    });
    /**
     * These cache fields have no initializers. The values assigned to them while registeredClasses
     * is built therefore stay in place after static initialization; they are not reset to null.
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

    /**
     * 2147483647 equals Integer.MAX_VALUE. The same pair of values is returned by
     * getUserCountRule.
     */
    public ExpiryPolicy getServiceCountRule() {
        return new ExpiryPolicy(2147483647L, 0L);
    }

    /**
     * Unlike the two count rules, this one uses a first value of 25. Each call builds a new
     * ExpiryPolicy.
     */
    public ExpiryPolicy getConnectionLimitRule() {
        return new ExpiryPolicy(25L, 0L);
    }

    public ExpiryPolicy getUserCountRule() {
        return new ExpiryPolicy(2147483647L, 0L);
    }

    /**
     * Copies the list into a new array on every call, so a caller that changes the array does not
     * affect registeredClasses.
     */
    public Class[] getAllowedClasses() {
        return (Class[]) registeredClasses.toArray(new Class[registeredClasses.size()]);
    }

    /**
     * The four permission flags are constants: only the check flag is true, and upload, UI
     * selection and e-mail file are false.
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
     * List.contains compares with Class.equals, so a subclass or interface of a listed class does
     * not match; only an exact listed class returns true.
     */
    public boolean isClassAllowed(Class aClass) {
        return registeredClasses.contains(aClass);
    }

    /**
     * Always false, so no class is denied on top of the allow list.
     */
    public boolean isDenied(Class aClass) {
        return false;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, keeping the
     * original as its cause, so the call can sit inside a static field initializer. An Error
     * thrown there propagates unchanged and leaves MessageClassRegistry unusable.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
        }
    }

    /**
     * Only single-character input is changed, by an extra XOR with '2' before decodeString runs.
     * Longer input passes through unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] c = str.toCharArray();
        if (c.length == 1) {
            c[0] = (char) (c[0] ^ '2');
        }
        return c;
    }

    // Each character is XOR-ed with a key chosen by its position modulo 5.
    private static String decodeString(char[] c) {
        // The array is changed in place. Because XOR is its own inverse, running the same key
        // cycle twice gives back the input. For example, index 7 uses key 12, since 7 % 5 is 2.
        for (int i = 0, len = c.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 50;
                    break;
            }
            c[i] = (char) (c[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(c).intern();
    }
}
