/*
 * Serializes one message kind, identified by type code 99, as a single long. write casts the
 * command to LongValueEvent2 and emits its value through LongCodec. read reads a long back and
 * builds the event for the given session context through LongValueEvent2.create. getMessageClasses
 * reports the one class this codec handles, loaded by name on the first call and cached in
 * messageClass.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MessageCodec4 implements MessageCodec5 {
    public int getType() {
        return 99;
    }

    public Class[] getMessageClasses() {
        return new Class[]{messageClass == null ? (messageClass = loadClass(className)) : messageClass};
    }

    public void write(final AbstractTimedCommand command, final OutputStream os) throws IOException {
        // Any command that is not a LongValueEvent2 fails here with ClassCastException, so only
        // the class from getMessageClasses should be routed to this codec.
        LongCodec.writeLong(((LongValueEvent2) command).getValue(), os);
    }

    public AbstractTimedCommand read(final SessionContext context, final InputStream is) throws IOException {
        return LongValueEvent2.create(context, LongCodec.readLong(is));
    }

    private static final String className = decodeString(toXorChars(""));

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with its cause kept, and lets any
     * throwable out unchecked through rethrow.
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

    private static char[] toXorChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'F';
        }
        return chars;
    }

    private static String decodeString(final char[] chars) {
        final char[] decrypted = chars;
        for (int i = 0, length2 = decrypted.length; i < length2; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 70;
                    break;
            }
            decrypted[i] ^= key;
        }
        return new String(decrypted).intern();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked, so checked throwables pass through without a
        // throws clause. The RuntimeException return type lets callers write throw rethrow(t).
        throw (T) thrown;
    }

    static Class messageClass;
}
