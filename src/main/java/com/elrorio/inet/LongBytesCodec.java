/*
 * Serializes the message with type id 11 as a timestamp followed by a byte block, and reads the
 * same layout back into an EncodedDataEvent bound to the session. writeBody and readBody use the
 * same field order, timestamp first, so each one reads back what the other wrote.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongBytesCodec implements BodyCodec {

    public int getTypeId() {

        return 11;
    }
    
    static Class cachedClass;

    private static final String className = decodeString(xorSeed(""));

    public Class[] getPayloadClasses() {

        // Builds a new one-element array on every call, while the Class itself is loaded once and
        // cached.
        return new Class[] { (cachedClass == null) ? (cachedClass = loadClass(className)) : cachedClass };
    }

    public void writeBody(TimedMessage event, OutputStream out) throws IOException {

        // Any event that is not an EncodedDataEvent fails here with ClassCastException before
        // anything is written.
        EncodedDataEvent cmd = (EncodedDataEvent) event;
        LongCodec.writeLong(cmd.getTimestamp(), out);
        ByteBlock.writeBytes(cmd.getData(), out);
    }

    public TimedMessage readBody(SessionContext client, InputStream in) throws IOException {

        long timestamp = LongCodec.readLong(in);
        byte[] data = ByteBlock.readBytes(in);
        return new EncodedDataEvent(client, timestamp, data);
    }

    static Class loadClass(String className) {

        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    // Applies the extra XOR used for single-character constants.
    private static char[] xorSeed(String str) {

        char chars[] = str.toCharArray();
        if (chars.length == 1) {
            // Applied together with the index-0 key 118 in decodeString.
            chars[0] = (char) (chars[0] ^ 63);
        } // ?
        return chars;
    }

    // XORs each character with a five-value repeating key.
    private static String decodeString(char chars[]) {

        // The default branch comes last here, but it still covers only index values where i % 5 is
        // 4, and those use key 63.
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 118); // v
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 9); // \t
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 80); // P
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 60); // <
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 63); // ?
                    break;
            }
        }

        return new String(chars).intern();
    }
}
