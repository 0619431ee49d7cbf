package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serializes <code>EncodedParameter</code> messages to and from streams.
 */
public class RequestSerializer implements BodyCodec {

    static Class messageClass = null;
    private final static String className = decodeString(prepareKey(""));

    public int getTypeId() {
        return 14;
    }

    public Class[] getPayloadClasses() {
        return new Class[]{
            messageClass == null ? (messageClass = loadClass(className)) : messageClass
        };
    }

    public void writeBody(TimedMessage message, OutputStream out) throws IOException {
        EncodedParameter encodedParameter = (EncodedParameter)message;

        LongCodec.writeLong(encodedParameter.getTimestamp(), out);
        ByteBlock.writeBytes(encodedParameter.getBytes(), out);
        EventCodec.write(encodedParameter.getType(), out);
    }

    public TimedMessage readBody(SessionContext session, InputStream in)
    throws IOException {
        long timestamp = LongCodec.readLong(in);
        byte[] content = ByteBlock.readBytes(in);
        FileAttributes type = EventCodec.read(in);

        return new EncodedParameter(session, timestamp, content, type);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] prepareKey(String toPrepare) {
        char[] preparing = toPrepare.toCharArray();
        if (preparing.length == 1) {
            preparing[0] = (char)(110 ^ preparing[0]);
        }
        return preparing;
    }

    private static String decodeString(char[] toDecrypt) {
        char[] decrypting = toDecrypt;
        for (int i = 0, len = decrypting.length; i < len; i++) {
            decrypting[i] = (char)(decrypting[i] ^ (new int[]{33, 98, 33, 65, 110}[i % 5]));
            len = decrypting.length;
        }
        return new String(decrypting).intern();
    }

}
