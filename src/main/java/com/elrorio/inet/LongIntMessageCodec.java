/*
 * Serializes an IndexedLongCommand as two longs, timestamp then index, under type id 101, and
 * reads them back to rebuild the command for the given client. The payload class is looked up by
 * name on first request and cached in a static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongIntMessageCodec implements BodyCodec
{
    static Class cachedClass;

    private static final String lookupName = decryptString(decryptChars(""));

    public LongIntMessageCodec()
    {
    }

    public int getTypeId()
    {
        return 101;
    }

    public Class[] getPayloadClasses()
    {
        return (new Class[] {
            cachedClass == null ? (cachedClass = loadClass(lookupName)) : cachedClass
        });
    }

    /**
     * Both values are written as longs, in the order readBody expects them. The payload must be an
     * IndexedLongCommand, or the cast throws.
     */
    public void writeBody(TimedMessage payload, OutputStream sink)
        throws IOException
    {
        IndexedLongCommand message = (IndexedLongCommand)payload;
        LongCodec.writeLong(message.getTimestamp(), sink);
        LongCodec.writeLong(message.getIndex(), sink);
    }

    public TimedMessage readBody(SessionContext client, InputStream source)
        throws IOException
    {
        // The first long is the timestamp and is passed to the constructor in that position.
        long endianness = LongCodec.readLong(source);
        // The second long is narrowed to an int, which keeps only its low 32 bits. For example,
        // 4294967297 (2^32 + 1) becomes 1.
        int id = (int)LongCodec.readLong(source);
        return new IndexedLongCommand(client, endianness, id);
    }


    private static char[] decryptChars(String value0) {
        char[] value = value0.toCharArray();
        if (value.length == 1) {
            value[0] ^= 0x72;
        }
        return value;
    }


    /**
     * XORs each char in place with a key that cycles through five values by index modulo 5, then
     * interns the result.
     */
    private static String decryptString(char[] value) {
        for (int i = 0, _bound = value.length; i < _bound; i++) {
            value[i] ^= (char) i % 5 == 0 ? 117 : (char) i % 5 == 1 ? 68 :
                    (char) i % 5 == 2 ? 93 : (char) i % 5 == 3 ? 106 : 114;
            _bound = value.length;
        }
        return new String(value).intern();
    }

    /**
     * A lookup failure surfaces as an unchecked NoClassDefFoundError whose cause is the
     * ClassNotFoundException.
     */
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable _ex) {
            throw rethrowUnchecked(_ex);
        }
    }
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
            throw (T) throwable;
        }

}
