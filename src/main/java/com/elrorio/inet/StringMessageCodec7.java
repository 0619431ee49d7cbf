/*
 * Encodes a NamedToken as type tag 2, the bytes of its name in a named charset, and a trailing
 * newline. read takes one line through readLine and wraps it in a new NamedToken. The payload
 * class is looked up by name on first request and cached.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringMessageCodec7 extends AbstractMessageCodec
{
    private static final byte TYPE_TAG = 2;

    private static final String[] lookupStrings = {
            decryptString(decryptChars("")), decryptString(decryptChars(""))
    };

    static Class cachedClass;

    private static char[] decryptChars(String value0) {
        char[] value = value0.toCharArray();
        if (value.length == 1) {
            value[0] ^= 0x4c;
        }
        return value;
    }

    /**
     * XORs each char in place with a key that cycles through five values by index modulo 5, then
     * interns the result.
     */
    private static String decryptString(char[] value) {
        for (int i = 0, _bound = value.length; i < _bound; i++) {
            value[i] ^= (char) i % 5 == 0 ? 33 : (char) i % 5 == 1 ? 101 :
                    (char) i % 5 == 2 ? 113 : (char) i % 5 == 3 ? 15 : 76;
            _bound = value.length;
        }
        return new String(value).intern();
    }

    public byte getTypeId()
    {
        return TYPE_TAG;
    }

    public Class getPayloadClass()
    {
        return cachedClass == null ? (cachedClass = loadClass(lookupStrings[0])) : cachedClass;
    }

    /**
     * read does not consume a tag byte itself; it takes the text through the inherited readLine.
     */
    public Command read(InputStream in)
        throws IOException
    {
        String token = readLine(in);
        return new NamedToken(token);
    }

    public void write(Command message, OutputStream out)
        throws IOException
    {
        checkType(message);
        // getBytes with a charset name throws UnsupportedEncodingException, an IOException, if
        // that charset is unavailable. A name whose bytes contain 10 would end the line early when
        // read back.
        byte name[] = ((NamedToken)message).getName().getBytes(lookupStrings[1]);
        // type tag, name bytes, trailing newline
        byte bytes[] = new byte[name.length + 2];
        // For example, a three-byte name gives a five-byte frame: the tag, the three name bytes,
        // then 10.
        bytes[0] = TYPE_TAG;
        System.arraycopy(name, 0, bytes, 1, name.length);
        bytes[bytes.length - 1] = 10;
        out.write(bytes);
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
