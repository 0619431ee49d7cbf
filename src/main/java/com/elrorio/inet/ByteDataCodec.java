/*
 * Serializes ByteDataCommand messages under type id 17. writeBody writes the timestamp and then
 * the data block, and readBody must read them back in that same order before rebuilding the
 * command with the session context. getPayloadClasses reports the handled class, which is resolved
 * by name on first use and then cached in a static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteDataCodec implements BodyCodec
{
    private static final String CLASS_NAME = xorToString(toXorChars(""));

    public int getTypeId()
    {
        return 17;
    }

    public Class[] getPayloadClasses()
    {
        return new Class[]{cachedClass == null ? (cachedClass = loadClass(CLASS_NAME)) : cachedClass};
    }

    public void writeBody(TimedMessage msg, OutputStream os) throws IOException
    {
        // Throws ClassCastException if a message of another type is routed to this codec.
        ByteDataCommand command = (ByteDataCommand) msg;
        // write time stamp
        LongCodec.writeLong(command.getTimestamp(), os);
        // write data block
        ByteBlock.writeBytes(command.getData(), os);
    }

    public TimedMessage readBody(SessionContext ctx, InputStream is) throws IOException
    {
        // read time stamp
        long timestamp = LongCodec.readLong(is);
        // read data block
        byte[] data = ByteBlock.readBytes(is);
        return new ByteDataCommand(ctx, timestamp, data);
    }
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrows the failure as an Error that keeps the lookup failure as its cause, so
            // callers need not declare a checked exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    static Class cachedClass;

    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {         // one-character strings get an extra xor
            chars[0] ^= 0X68;
        }
        return chars;
    }

    // decodes with a repeating five-value xor key
    private static String xorToString(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++) {
            // Position i takes key number i % 5, so indexes 0, 5 and 10 share 0X2F, and a
            // one-character input is xored twice, first with 0X68 and then with 0X2F.
            chars[i] ^= i % 5 == 0 ? 0X2F :
                        i % 5 == 1 ? 0X7A :
                        i % 5 == 2 ? 0X13 :
                        i % 5 == 3 ? 0X38 :
                        0X68;
        }
        return new String(chars).intern();
    }
}
