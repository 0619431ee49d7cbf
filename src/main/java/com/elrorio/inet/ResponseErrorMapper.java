/*
 * Decides whether a packet counts as success and turns failed replies into exceptions. A packet
 * succeeds only when its class is exactly one class, loaded by name on first use and cached in
 * errorClass, and its code is 0. A reply of that class with a nonzero code becomes an exception
 * built by ExceptionFactory from its code and message. A reply of any other class becomes a
 * MismatchException.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ExceptionFactory;
import com.elrorio.inet.session.MismatchException;
import com.elrorio.inet.session.Packet;
import com.elrorio.inet.session.TransferException;

/**
 * Maps responses to success or to errors.
 */
public class ResponseErrorMapper extends StatusCodeValidator {

    static Class errorClass;

    private static final String
            labels = decodeString(decodeChars("") )
            ;



    protected boolean isSuccess(final Packet request) {
        // Class.equals matches only the exact class, so a subclass packet never counts as success.
        // The && short-circuits, so the cast runs only after the class check passes.
        return request.getClass().equals(
                errorClass == null ? (errorClass = loadClass(labels)) : errorClass) &&
                ((LocalizedMessage) request).getCode() == 0;
    }

    protected TransferException createError(final Packet request, final Packet reply) {
        if (reply.getClass().equals(errorClass==null ? (errorClass = loadClass(labels)) : errorClass)) {
            final LocalizedMessage errorMessage = (LocalizedMessage) reply;
            // ExceptionFactory chooses the exception from the reply's code and passes along its
            // message text.
            return ExceptionFactory.exceptionForCode(errorMessage,
                    errorMessage.getMessage());
        } else {
            // A reply of any other class is reported with both the request and the reply attached.
            return new MismatchException(request, reply);
        }
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 70;
        }

        return c;
    }

    private static String decodeString(char[] c) {
        int i = 0;

        for (int n = c.length; i < n; ++i) {
            // Masks cycle by index modulo 5; decodeChars applies an extra XOR first only to
            // one-character strings.
            c[i] = (char) (c[i] ^ getMask(i));
        }

        return (new String(c)).intern();
    }

    private static int getMask(int i) {
        switch (i % 5) {
            case 0:
                return 80;
            case 1:
                return 68;
            case 2:
                return 20;
            case 3:
                return 30;
            default:
                return 70;
        }
    }
}
