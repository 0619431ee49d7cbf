/*
 * Serializes HexDataRequest messages as body type 10. writeBody emits the timestamp, the data
 * bytes and the FileAttributes key in that order. readBody reads the same three fields back in the
 * same order and rebuilds the request for the receiving session. Changing the order on only one
 * side breaks the format.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageSerializer implements BodyCodec {

    private static final String className = xorDecode(toXorChars(""));

    @Override
    public int getTypeId() {
        return 10;
    }

    /**
     * The class is resolved by name once and cached; concurrent first calls may each resolve it.
     */
    @Override
    public Class[] getPayloadClasses() {
        return new Class[]{
                cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass
        };
    }

    /**
     * The signature accepts any TimedMessage, but the cast means other message types fail with
     * ClassCastException before any byte is written.
     */
    @Override
    public void writeBody(TimedMessage hexDataMsg2, OutputStream out) throws IOException {
        HexDataRequest request = (HexDataRequest) hexDataMsg2;
        LongCodec.writeLong(request.getTimestamp(), out);
        ByteBlock.writeBytes(request.getData(), out);
        EventCodec.write(request.getKey(), out);
    }

    /**
     * Bytes are consumed strictly in write order; the type id is not read in this method.
     */
    @Override
    public TimedMessage readBody(SessionContext context, InputStream in) throws IOException {
        long timestamp = LongCodec.readLong(in);
        byte[] data = ByteBlock.readBytes(in);
        FileAttributes key = EventCodec.read(in);
        return new HexDataRequest(context, timestamp, data, key);
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(char[] a) {
        for (int i = 0, l = a.length; i < l; i++) {
            a[i] ^= (char) vk(i);
        }
        return new String(a).intern();
    }

    private static char[] toXorChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) a[0] ^= (char) m_original;
        return a;
    }

    private static int vk(int idx) {
        switch (idx % 5) {
            case 0:
                return 0x0B;
            case 1:
                return 0x42;
            case 2:
                return 0x58;
            case 3:
                return 0x23;
            default:
                return m_original;
        }
    }

    static Class cachedClass;
    private static final int m_original = 0x1C;

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
