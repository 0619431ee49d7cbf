/*
 * Body codec with type id 18 for ChannelMessage2. writeBody emits a long and then two byte blocks,
 * and readBody reads them back in that order to build a new ChannelMessage2 bound to the session
 * context. The payload class is loaded by name on first request and cached in a static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * {@link BodyCodec} with type id 18 that writes a long value followed by
 * two byte blocks and reads them back in the same order.
 */
public class ChannelMessageSerializer implements BodyCodec {

    private static final String className;

    static {
        className = decodeString(toDecodeChars(
                ""));
    }

    /**
     * Cache for the resolved class, null until getPayloadClasses first runs. Without
     * synchronization, concurrent first calls may each call Class.forName, which yields the same
     * class for the same name and loader.
     */
    static Class payloadClass;

    public int getTypeId() {
        return 18;
    }

    public Class[] getPayloadClasses() {
        // Each call returns a fresh one-element array.
        return new Class[] { payloadClass == null ? (payloadClass = loadClass(className)) : payloadClass };
    }

    public void writeBody(TimedMessage message, OutputStream outputStream) throws IOException {
        // Any other TimedMessage type makes this cast throw ClassCastException.
        ChannelMessage2 channelMessage = (ChannelMessage2) message;

        LongCodec.writeLong(channelMessage.getTimestamp(), outputStream);
        ByteBlock.writeBytes(channelMessage.getUsernameBytes(), outputStream);
        ByteBlock.writeBytes(channelMessage.getPasswordBytes(), outputStream);
    }

    public TimedMessage readBody(SessionContext sessionContext, InputStream inputStream) throws IOException {
        // The field order must match writeBody: the long first, then the two byte blocks.
        long channelId = LongCodec.readLong(inputStream);
        byte[] payload = ByteBlock.readBytes(inputStream);
        byte[] extraData = ByteBlock.readBytes(inputStream);

        return new ChannelMessage2(sessionContext, channelId, payload, extraData);
    }

    /**
     * Turns a missing class into NoClassDefFoundError with the original exception as its cause, so
     * callers need not handle a checked exception.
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

    private static char[] toDecodeChars(String value) {
        char[] chars = value.toCharArray();
        int zero = 0;
        if (chars.length == 1) {
            chars[zero] ^= 0xb;
        }
        return chars;
    }

    /**
     * Works on a copy, XOR-ing each character with one of five keys chosen by its index modulo 5,
     * and returns the interned string.
     */
    private static String decodeString(char[] chars) {
        chars = new String((char[]) chars).toCharArray();
        int length = ((char[]) chars).length;
        int i = 0x0;
        while (length > i) {
            switch (i % (3 + 0x2)) {
                default:
                    chars[i] = (char) (chars[i] ^ 11);
                    break;
                case 0x0:
                    chars[i] = (char) (chars[i] ^ 79);
                    break;
                case 0x1:
                    chars[i] = (char) (chars[i] ^ 59);
                    break;
                case 0x2:
                    chars[i] = (char) (chars[i] ^ 109);
                    break;
                case 0x3:
                    chars[i] = (char) (chars[i] ^ 24);
                    break;
            }
            length = ((char[]) chars).length;
            ++i;
        }
        return new String((char[]) chars).intern();
    }
}
