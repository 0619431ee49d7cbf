/*
 * Body codec with type id 103 for ByteArrayEvent messages. The body is a long timestamp followed
 * by a byte block, and readBody reads the fields in the same order writeBody writes them. The
 * payload class is resolved by name once and cached.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongBytesMessageCodec implements BodyCodec {

    static Class cachedClass;
    private static final String className = fromXorChars(toXorChars(""));

    public int getTypeId() {
        return 103;
    }

    public Class[] getPayloadClasses() {
        // Returns a fresh one-element array around the cached class on each call.
        return new Class[]{cachedClass == null ? (cachedClass = loadClassByName(className)) : cachedClass};
    }

    /**
     * The message must be a ByteArrayEvent, or the cast throws ClassCastException.
     */
    public void writeBody(TimedMessage message, OutputStream outputStream) throws IOException {
        ByteArrayEvent bytes = (ByteArrayEvent) message;
        LongCodec.writeLong(bytes.getTimestamp(), outputStream);
        ByteBlock.writeBytes(bytes.getData(), outputStream);
    }

    /**
     * The field order must match writeBody; swapping the reads would take data bytes as the
     * timestamp.
     */
    public TimedMessage readBody(SessionContext client, InputStream inputStream) throws IOException {
        long timestamp = LongCodec.readLong(inputStream);
        byte[] data = ByteBlock.readBytes(inputStream);
        return new ByteArrayEvent(client, timestamp, data);
    }

    static Class loadClassByName(String str) {
        try {
            return Class.forName(str);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '[');
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        char[] decoded = chars;
        for (int i = 0; i < decoded.length; i++) {
            decoded[i] = (char) (decoded[i] ^ ((i % 5 == 0) ? 'f' : ((i % 5 == 1) ? 5 : ((i % 5 == 2) ? 'R' : ((i % 5 == 3) ? 'j' : '[')))));
        }
        return new String(decoded).intern();
    }
}
