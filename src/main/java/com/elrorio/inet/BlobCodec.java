/*
 * Encodes and decodes one message type whose whole body is a long timestamp. write takes the
 * timestamp from a TimestampEvent and hands it to LongCodec. read reverses that and builds the
 * event against the given session context. The handled class is looked up by name the first time
 * it is requested and then kept in a static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BlobCodec implements MessageCodec5 {
    static Class cachedClass;
    /**
     * Built once at class load by passing the literal through decodeChars and then decodeString.
     */
    private final static String className = decodeString(decodeChars(""));

    public int getType() {
        return 97;
    }

    public Class[] getMessageClasses() {
        // Only a null cache triggers loadClass; every later call reuses the stored Class inside a
        // fresh one-element array.
        return new Class[]{cachedClass == null ? cachedClass = loadClass(className) : cachedClass};
    }

    public void write(final AbstractTimedCommand message, final OutputStream os) throws IOException {
        LongCodec.write(((TimestampEvent) message).getTimestamp(), os);
    }

    public AbstractTimedCommand read(final SessionContext context, final InputStream is) throws IOException {
        return TimestampEvent.create(context, LongCodec.read(is));
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turns the checked lookup failure into an unchecked error and keeps the original
            // exception as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] decodeChars(final String DEAL_INDUSTRIES) {
        char[] carr = DEAL_INDUSTRIES.toCharArray();
        if (carr.length == 1) {
            carr[0] ^= 106;
        }
        return carr;
    }

    private static String decodeString(final char[] carr) {
        for (int i = 0, len = carr.length; i < len; i++) {
            // Each character is XORed with a key picked by its index modulo five, so the five keys
            // repeat every five characters.
            carr[i] ^= (char) ((i % 5) == 0 ? 105 : ((i % 5) == 1 ? 69 : ((i % 5) == 2 ? 73 : ((i % 5) == 3 ? 50 : 106))));
        }
        return new String(carr).intern();
    }
}
