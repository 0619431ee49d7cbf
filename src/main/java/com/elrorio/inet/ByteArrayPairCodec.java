/*
 * Serializes a KeyValueCommand body as a long timestamp followed by two length-prefixed byte
 * blocks, key first and then value, and rebuilds the command on read from the same three fields in
 * the same order. The codec reports type id 20 and a single payload class, which is looked up by
 * name on first request and then cached in a static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayPairCodec implements BodyCodec
{
    /**
     * Filled on the first getPayloadClasses call and reused on every later call.
     */
    static Class cachedClass;

    private static final String lookupName = decryptString(decryptChars(""));

    public ByteArrayPairCodec()
    {
    }

    public int getTypeId()
    {
        return 20;
    }

    public Class[] getPayloadClasses()
    {
        return (new Class[] {
            cachedClass == null ? (cachedClass = loadClass(lookupName)) : cachedClass
        });
    }

    /**
     * The field order here must match readBody: timestamp, key, value. Any other order would put
     * the wrong bytes into each field on the reading side. The payload must be a KeyValueCommand,
     * or the cast throws ClassCastException.
     */
    public void writeBody(TimedMessage payload, OutputStream sink)
        throws IOException
    {
        KeyValueCommand message = (KeyValueCommand)payload;
        LongCodec.writeLong(message.getTimestamp(), sink);
        ByteBlock.writeBytes(message.getKeyBytes(), sink);
        ByteBlock.writeBytes(message.getValueBytes(), sink);
    }

    public TimedMessage readBody(SessionContext client, InputStream source)
        throws IOException
    {
        // The first long holds the timestamp that writeBody wrote, and it goes to the constructor
        // in that position.
        long source_endianness = LongCodec.readLong(source);
        byte keyBytes[] = ByteBlock.readBytes(source);
        byte valueBytes[] = ByteBlock.readBytes(source);
        return new KeyValueCommand(client, source_endianness, keyBytes, valueBytes);
    }


    private static char[] decryptChars(String value0) {
        char[] value = value0.toCharArray();
        if (value.length == 1) {
            value[0] ^= 0x16;
        }
        return value;
    }


    /**
     * XORs each char in place with a key that cycles through five values by position, then interns
     * the result. For example, index 6 gives 6 % 5 = 1 and so is XORed with 32.
     */
    private static String decryptString(char[] value) {
        for (int i = 0, _bound = value.length; i < _bound; i++) {
            value[i] ^= (char) i % 5 == 0 ? 65 : (char) i % 5 == 1 ? 32 :
                    (char) i % 5 == 2 ? 94 : (char) i % 5 == 3 ? 12 : 22;
            _bound = value.length;
        }
        return new String(value).intern();
    }

    /**
     * A Class.forName failure becomes a NoClassDefFoundError carrying the original cause. The
     * outer catch rethrows it unchecked, so callers see an Error rather than a checked exception.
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
        /**
         * The unchecked generic cast lets any Throwable escape without a throws clause. The
         * declared return type only lets callers write "throw rethrowUnchecked(...)".
         */
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
            throw (T) throwable;
        }
}
