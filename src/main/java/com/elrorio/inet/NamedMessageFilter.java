/*
 * Response check for ExceptionMapper. It accepts a packet only when its runtime class is exactly
 * the class named by className and it carries at least one name, and storeResolvedName then keeps
 * the first name in resolvedName. storeResolvedName casts and indexes without checking, so it
 * relies on isValidResponse having accepted the same packet. The expected class is resolved on
 * first use and cached.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Packet;

/**
 * Accepts responses of the expected class that carry at least one name
 * and stores the first of those names.
 */
public class NamedMessageFilter extends ExceptionMapper {

    private static final String className;

    static {
        className = decodeXor(toXorChars(
                ""));
    }

    static Class expectedClass;

    protected boolean isValidResponse(Packet response) {
        // Comparing classes with equals rejects subclasses. The cast after && runs only once the
        // class has matched, so it cannot fail.
        return response.getClass().equals(expectedClass == null ? (expectedClass = loadClass(className)) : expectedClass) && ((ItemListMessage) response).getNames().length > 0;
    }

    protected void storeResolvedName(Packet response) {
        // Index 0 exists only because isValidResponse required a non-empty names array.
        resolvedName = ((ItemListMessage) response).getNames()[0].getName();
    }

    /**
     * Turns a missing class into NoClassDefFoundError with the original exception as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            Error noClassDefFoundError = new NoClassDefFoundError();
            noClassDefFoundError.initCause(cnfe);
            throw noClassDefFoundError;
        }
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        int zero = 0x0;
        if (chars.length == 1) {
            chars[zero] ^= 0x54;
        }
        return chars;
    }

    /**
     * XORs each character of a copy with one of five keys picked by its index modulo 5 and interns
     * the result.
     */
    private static String decodeXor(char[] chars) {
        chars = new String((char[]) chars).toCharArray();
        int length = ((char[]) chars).length;
        int i = 0x0;
        while (length > i) {
            switch (i % (3 + 0x2)) {
                default:
                    chars[i] = (char) (chars[i] ^ 84);
                    break;
                case 0x0:
                    chars[i] = (char) (chars[i] ^ 117);
                    break;
                case 0x1:
                    chars[i] = (char) (chars[i] ^ 104);
                    break;
                case 0x2:
                    chars[i] = (char) (chars[i] ^ 10);
                    break;
                case 0x3:
                    chars[i] = (char) (chars[i] ^ 93);
                    break;
            }
            length = ((char[]) chars).length;
            ++i;
        }
        return new String((char[]) chars).intern();
    }
}
