/*
 * Encodes NonNullString commands as type byte 1, then the value's bytes in the charset named by
 * strings[1], then a trailing newline. read turns one line from the stream back into a
 * NonNullString. The handled class and the charset name both come from xor-decoded entries of
 * strings, and the class is cached after its first lookup.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NonNullStringCodec extends AbstractMessageCodec
{
    private static final byte TYPE_ID = (byte) 1;

    public byte getTypeId()
    {
        return TYPE_ID;
    }

    public Class getPayloadClass()
    {
        return cachedClass == null ? (cachedClass = loadClass(strings[0])) : cachedClass;
    }

    public Command read(InputStream is) throws IOException
    {
        String value = readLine(is);
        return new NonNullString(value);
    }

    public void write(Command command, OutputStream os) throws IOException
    {
        checkType(command);
        NonNullString nullString = (NonNullString) command;
        // Throws UnsupportedEncodingException, an IOException, if strings[1] names no supported
        // charset.
        byte[] bytes = nullString.getValue().getBytes(strings[1]);
        // Two extra bytes hold the type id and the newline, so a 3-byte value gives a 5-byte
        // buffer: id, three value bytes, newline.
        byte[] buffer = new byte[2 + bytes.length];
        buffer[0] = TYPE_ID;
        System.arraycopy(bytes, 0, buffer, 1, bytes.length);
        buffer[buffer.length - 1] = (byte) '\n';
        os.write(buffer);
    }
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    static Class cachedClass;
    private static final String[] strings = new String[]{xorToString(toXorChars("")), xorToString(toXorChars(""))};

    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {         // one-character strings get an extra xor
            chars[0] ^= 0X67;
        }
        return chars;
    }

    // decodes with a repeating five-value xor key
    private static String xorToString(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= i % 5 == 0 ? 0X4C :
                        i % 5 == 1 ? 0X5F :
                        i % 5 == 2 ? 0X2A :
                        i % 5 == 3 ? 0X78 :
                        0X67;
        }
        return new String(chars).intern();
    }
}
