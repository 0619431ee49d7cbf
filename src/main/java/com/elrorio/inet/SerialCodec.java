/*
 * Codec for one command class, loaded by name and then cached. writeBody writes an
 * ExtendedDataEvent's data as a byte block. readBody reads a block back and builds an
 * ExtendedDataEvent through its create factory from the given context, id and flag. getName
 * returns the second table string, and getClasses returns the single handled class. readBody and
 * writeBody keep to one layout: a single block of data.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SerialCodec implements MessageCodec3 {

    /**
     * Filled on the first getClasses call and reused after that.
     */
    static Class classRef;
    private static final String[] strings = {
            decodeChars(encodeChars("")),
            decodeChars(encodeChars(""))
    };

    public String getName() {
        return strings[1];

    }

    public Class[] getClasses() {
        Class type = classRef == null ? (classRef = loadClass(strings[0])) : classRef;
        // A new array on each call, so callers may change it freely.
        return new Class[] { type };

    }

    public void writeBody(AbstractTimedCommand command, OutputStream stream) throws IOException {
        // The command must be an ExtendedDataEvent, or the cast throws ClassCastException.
        byte[] data = ((ExtendedDataEvent) command).getData();
        ByteBlock.writeBytes(data, stream);

    }

    public AbstractTimedCommand readBody(SessionContext context, long id, boolean flag, InputStream stream) throws IOException {
        byte[] data = ByteBlock.readBytes(stream);
        // The id and flag come from the caller, not from the stream; only the data is read here.
        return ExtendedDataEvent.create(context, id, flag, data);

    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, keeping it as the cause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);

        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(ex);
        }

    }

    /**
     * A one-character input is XORed with 61; other lengths return unchanged.
     */
    private static char[] encodeChars(String text) {
        char[] p = text.toCharArray();
        if (p.length == 1) {
            p[0] ^= 61;
        }

        return p;

    }

    // XORs the characters with a repeating five-value key
    private static String decodeChars(char[] p) {
        int length = p.length;

        char[] array = p;
        for (int i = 0; length > i; ++i) {
            char[] array2 = array;
            int n = i;
            char c = array[i];

            int xor;
            // Key is chosen by i % 5. For example, index 2 uses 1.
            switch (i % 5) {
                case 0:
                    xor = (char) 43;
                    break;
                case 1:
                    xor = (char) 36;
                    break;
                case 2:
                    xor = (char) 1;
                    break;
                case 3:
                    xor = (char) 48;
                    break;
                default:
                    xor = (char) 61;
            }

            array2[n] = (char) (c ^ xor);
            length = p.length;

        }

        String s = new String(array).intern();
        String s2 = s;

        return s2;

    }

}
