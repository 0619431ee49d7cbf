/*
 * Body codec with type id 15 for DataEvent2. A body is a long followed by a byte block, read with
 * LongCodec and ByteBlock in that order and written in the same order. The long read back as the
 * id is written from getTimestamp, so the two sides must keep that field pairing.
 * getPayloadClasses resolves the payload class by name on first use and caches it.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongBytesMessageCodec2 implements BodyCodec {

    public int getTypeId() {
        return 15;
    }

    public Class[] getPayloadClasses() {
        return new Class[]{messageClass == null ? (messageClass = loadClass(strings)) : messageClass};
    }

    public TimedMessage readBody(SessionContext client, InputStream is) throws IOException {
        final long id = LongCodec.readLong(is);
        final byte[] data = ByteBlock.readBytes(is);

        return new DataEvent2(client, id, data);
    }

    public void writeBody(TimedMessage message, OutputStream os) throws IOException {
        final DataEvent2 e = (DataEvent2) message;

        LongCodec.writeLong(e.getTimestamp(), os);
        ByteBlock.writeBytes(e.getData(), os);
    }

    /**
     * Filled on first use by getPayloadClasses. Concurrent first calls may both load it, and
     * Class.forName returns the same Class for each.
     */
    static Class messageClass;

    private static char[] toXorChars(String s) {
        final char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x18;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        for (int i = 0, j = chars.length; j > i; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> '9';
                case 1 -> 'K';
                case 2 -> 'p';
                case 3 -> '*';
                default -> '\u0018';
            };
        }
        return new String(chars).intern();
    }

    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError with the original as its cause, so
     * callers need no checked handler.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Class name that getPayloadClasses resolves.
     */
    private static final String strings = fromXorChars(toXorChars(""));
}
