/*
 * Serializes and deserializes the body of a DataChunkEvent for message type 0x5, writing four
 * fields and reading them back in the same order to rebuild the event. getPayloadClasses reports
 * the single payload class, which is resolved by name on the first call and cached in the static
 * messageClass field. writeBody and readBody must stay in step: timestamp, data bytes, offset,
 * then length, each with its own encoder.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CompoundCodec implements BodyCodec {
    /**
     * Lazily filled cache for the payload class, package-visible and shared by every instance.
     */
    static Class messageClass;
    private static final String strings = xorDecode(toXorChars(""));

    public int getTypeId() {
        return 0x5;
    }

    public Class[] getPayloadClasses() {
        return new Class[]{messageClass == null ? (messageClass = loadClass(strings)) : messageClass};
    }

    public void writeBody(TimedMessage payload, OutputStream os) throws IOException {
        // The cast throws ClassCastException for any other TimedMessage subtype.
        DataChunkEvent e = (DataChunkEvent) payload;
        LongCodec.writeLong(e.getTimestamp(), os);
        ByteBlock.writeBytes(e.getData(), os);
        UInt64Value.writeLong(e.getOffset(), os);
        LongCodec.writeLong((long) e.getLength(), os);
    }

    public TimedMessage readBody(SessionContext ctx, InputStream is) throws IOException {
        long l1 = LongCodec.readLong(is);
        byte[] b = ByteBlock.readBytes(is);
        long l2 = UInt64Value.readLong(is);
        // The length was written as a widened int, so narrowing it back loses nothing for values
        // produced by writeBody; a larger stored value keeps only its low 32 bits.
        int i = (int) LongCodec.readLong(is);
        return new DataChunkEvent(ctx, l1, b, l2, i);

    }
    
    // Internal utility methods.

    static Class loadClass(String name) {
        // Converts the checked ClassNotFoundException into a NoClassDefFoundError that carries it
        // as the cause, so callers need no throws clause.
        try { return Class.forName(name); } catch (ClassNotFoundException e) { throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e); }
    }

    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        // Only a one-character input gets this extra XOR before xorDecode runs; longer or empty
        // input passes through unchanged.
        if (cs.length == 1) {
            cs[0] ^= (char) 0x16;
        }
        return cs;
    }

    // Decodes an XOR-obfuscated string with a five-position key.
    private static String xorDecode(char[] s) {
        for (int i = 0, j = s.length; i < j; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 22;
                    break;
            }
            s[i] ^= (char) key;
        }
        return new String(s).intern();
    }
}
