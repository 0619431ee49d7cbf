package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Codec22 implements BodyCodec
{
    private static final String CLASS_NAME = xorToString(toXorChars(""));

    public int getTypeId()
    {
        return 101;
    }

    public Class[] getPayloadClasses()
    {
        return new Class[]{cachedClass == null ? (cachedClass = loadClass(CLASS_NAME)) : cachedClass};
    }

    public void writeBody(TimedMessage message, OutputStream os) throws IOException
    {
        EncryptedPayload2 command = (EncryptedPayload2) message;

        LongCodec.writeLong(command.getTimestamp(), os);
        LongCodec.writeLong(command.getMode(), os);
        ByteBlock.writeBytes(command.getData(), os);
        ByteBlock.writeBytes(command.getKey(), os);
    }

    public TimedMessage readBody(SessionContext context, InputStream is) throws IOException
    {
        long timestamp = LongCodec.readLong(is);
        int mode = (int) LongCodec.readLong(is);
        byte[] data = ByteBlock.readBytes(is);
        byte[] key = ByteBlock.readBytes(is);
        return new EncryptedPayload2(context, timestamp, mode, data, key);
    }
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    static Class cachedClass;

    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {         // one-character strings get an extra xor
            chars[0] ^= 0X6C;
        }
        return chars;
    }

    // decodes with a repeating five-value xor key
    private static String xorToString(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? 0X17 :
                        i % 5 == 1 ? 0X64 :
                        i % 5 == 2 ? 0X5C :
                        i % 5 == 3 ? 0X47 :
                        0X6C;
        }
        return new String(chars).intern();
    }
}
