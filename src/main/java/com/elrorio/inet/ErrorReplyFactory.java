/*
 * Turns the reply to a failed request into an exception. A reply whose runtime class is exactly
 * the class named by className becomes the exception that ExceptionFactory maps from its code and
 * message. Any other reply becomes a MismatchException holding both the request and the reply. The
 * class is resolved by name on the first call and cached in the static exceptionClass field, so
 * later calls skip the lookup.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ExceptionFactory;
import com.elrorio.inet.session.MismatchException;
import com.elrorio.inet.session.Packet;
import com.elrorio.inet.session.TransferException;

/**
 * Creates a transfer exception from an error reply, or
 * a MismatchException if the reply is of another type.
 */
public class ErrorReplyFactory extends ExchangeClient {
    private static final String className = decodeChars(encodeChars(""));

    protected TransferException buildFailure(Packet request, Packet reply) {
        // Compares Class objects with equals, so a subclass of the named class does not match and
        // yields a MismatchException.
        if (reply.getClass().equals((exceptionClass == null ? (exceptionClass = loadClass(className)) : exceptionClass))) {
            LocalizedMessage error = (LocalizedMessage) reply;
            return ExceptionFactory.exceptionForCode(error, error.getMessage());
        } else {
            return new MismatchException(request, reply);
        }
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the original kept as cause. Any
     * throwable then leaves through rethrow unchecked, so callers need no throws clause.
     */
    static Class loadClass(final String className) {
        try {
            try {
                return Class.forName(className);
            } catch (final ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    static Class exceptionClass;

    private static char[] encodeChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'O';
        }
        return chars;
    }

    private static String decodeChars(final char[] chars) {
        final char[] decrypted = chars;
        for (int i = 0, length2 = decrypted.length; i < length2; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 79;
                    break;
            }
            decrypted[i] ^= key;
        }
        return new String(decrypted).intern();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
