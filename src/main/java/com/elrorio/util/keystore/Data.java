/*
 * Reads and writes length-prefixed values: a Uint32 byte count followed by exactly that many
 * bytes. The string overloads convert through StringTools with a named encoding. readValue
 * allocates the array from the prefix and fills it with IOTools.read.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Data {

    public static byte[] readValue( InputStream in ) throws IOException {
        // The length is cast to int, so a prefix above Integer.MAX_VALUE gives a negative size and
        // the allocation throws.
        byte[] data = new byte[readLength(in)];
        IOTools.read(data, 0, data.length, in);
        return data;
    }

    public static String readValue( InputStream in, String encoding ) throws IOException {
        return StringTools.decode(readValue(in), encoding);
    }

    public static void writeValue( byte[] data, OutputStream out ) throws IOException {
        writeValue(data, 0, data.length, out);
    }

    /**
     * The prefix records len, not data.length, so only the chosen slice is framed; readValue then
     * reads back exactly len bytes.
     */
    public static void writeValue( byte[] data, int off, int len, OutputStream out ) throws IOException {
        writeLength(len, out);
        out.write(data, off, len);
    }

    public static void writeValue( String data, String encoding, OutputStream out ) throws IOException {
        writeValue(StringTools.encode(data, encoding), out);
    }

    private static int readLength( InputStream in ) throws IOException {
        return (int) Uint32.readValue(in);
    }

    private static void writeLength( long value, OutputStream out ) throws IOException {
        Uint32.writeValue(value, out);
    }

}
