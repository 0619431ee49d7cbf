/*
 * Codec with type id 3 that writes a ResponseEvent as its single long value through LongCodec.
 * read passes the decoded long, together with the given SessionContext, to ResponseEvent.create.
 * The class returned by getMessageClasses is resolved by name on first use and then cached in a
 * static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@link MessageCodec5} implementation for {@link SignedPacket} messages.
 */
public final class SignedPacketCodec implements MessageCodec5 {
    private static final String className = decrypt(toXorChars(""));
    static Class cachedClass;

    public int getType() {
        return 3;
    }

    public Class[] getMessageClasses() {
        return new Class[] { cachedClass == null ? cachedClass = loadClass(className) : cachedClass };
    }

    public void write(AbstractTimedCommand message, OutputStream os) throws IOException {
        // Messages of another type fail this cast with ClassCastException.
        ResponseEvent packet = (ResponseEvent)message;
        LongCodec.write(packet.getValue(), os);
    }

    public AbstractTimedCommand read(SessionContext context, InputStream is) throws IOException {
        long size = LongCodec.read(is);
        // The long is passed to create exactly as decoded.
        return ResponseEvent.create(context, size);
    }


    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A class that cannot be found is rethrown as an Error that keeps the
            // ClassNotFoundException as its cause.
            throw (NoClassDefFoundError) (new NoClassDefFoundError().initCause(e));
        }
    }
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x16;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        for(int i = 0, count = chars.length; i < count; ++i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 't' : ( i % 5 == 1 ? 'u' : ( i % 5 == 2 ? 't' : ( i % 5 == 3 ? '{' : 22 )))));
        }
        return new String(chars).intern();
    }
}
