package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializes a SegmentArrayEvent as a message body and rebuilds it from a stream. writeBody emits
 * the timestamp, then the segment count, then each FileEntry through PacketIO. readBody reads the
 * same three parts in the same order and binds the new event to the given SessionContext, so both
 * methods must change together for a stream to round-trip. getTypeId reports the fixed id 104, and
 * getPayloadClasses resolves the payload class by name on first use and keeps it in a static
 * cache.
 */
public class ArrayPayloadCodec implements BodyCodec {

    /**
     * Lazy cache for getPayloadClasses. It is null until the first call and reused after that. The
     * check-then-assign is not synchronized, so concurrent first calls may each run loadClass.
     */
    static Class payloadClass;

    private static final String CLASS_NAME = decodeChars(toMaskedChars(""));

    public int getTypeId() {
        return 104;
    }

    public Class[] getPayloadClasses() {
        return new Class[] {
            payloadClass != null? payloadClass : (payloadClass = loadClass(CLASS_NAME)),
        };
    }

    public void writeBody(TimedMessage message, OutputStream outputStream) throws IOException {
        SegmentArrayEvent segmentArrayEvent = (SegmentArrayEvent) message;
        LongCodec.write(segmentArrayEvent.getTimestamp(), outputStream);
        // The count is written as a long to match the LongCodec.read that readBody uses for it.
        FileEntry[] segments = segmentArrayEvent.getSegments();
        LongCodec.write((long) segments.length, outputStream);
        for (int i = 0; i < segments.length; i++) {
            PacketIO.write(segments[i], outputStream);
        }
    }

    public TimedMessage readBody(SessionContext context, InputStream inputStream) throws IOException {
        long timestamp = LongCodec.read(inputStream);
        long count = LongCodec.read(inputStream);
        // Rejects negative or over-int counts before the narrowing cast. Without this check a
        // corrupt value such as 4294967297 would cast to 1 and silently read one segment.
        if (count < 0 || count > Integer.MAX_VALUE) {
            throw new IOException("Invalid segment count: " + count);
        }
        int segmentCount = (int) count;
        List segmentList = new ArrayList();
        for (int i = 0; i < segmentCount; i++) {
            segmentList.add(PacketIO.read(inputStream));
        }
        // Passing a presized FileEntry array makes toArray return that runtime type, so the cast
        // cannot fail. A count of zero gives an empty array, not null.
        FileEntry[] segments = (FileEntry[]) segmentList.toArray(new FileEntry[segmentList.size()]);
        return new SegmentArrayEvent(context, timestamp, segments);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Rethrows as the unchecked NoClassDefFoundError and keeps the original exception as
            // its cause, so callers need no throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Changes only a single-character input; empty or longer strings come back as their plain char
     * array.
     */
    private static char[] toMaskedChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'T';
        }
        return chars;
    }

    /**
     * XORs each char in place with a mask picked by index modulo 5, so the masks repeat every five
     * characters (index 7 uses the index-2 mask). The result is interned.
     */
    private static String decodeChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 8;
                    break;
                case 1:
                    mask = 52;
                    break;
                case 2:
                    mask = 16;
                    break;
                case 3:
                    mask = 111;
                    break;
                default:
                    mask = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

}
