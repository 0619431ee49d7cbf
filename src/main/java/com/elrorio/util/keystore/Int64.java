package com.elrorio.util.keystore;

import com.elrorio.util.BigEndianBits;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Int64 {

    // Minimum value of the Int64 datatype = -2^63
    public static final long MIN_VALUE = -9223372036854775808L;

    // Maximum value of the Int64 datatype = 2^63 -1
    public static final long MAX_VALUE =  9223372036854775807L;

    // Length of the Int64 datatype = 8 bytes
    public static final int LENGTH = 8;

    public static long readValue( InputStream in ) throws IOException {
        byte[] bytes = new byte[LENGTH];
        IOTools.read(bytes, in);
        return BigEndianBits.getLong(bytes, 0);
    }

    public static void writeValue( long value, OutputStream out ) throws IOException {
        byte[] bytes = new byte[LENGTH];
        BigEndianBits.putLong(value, bytes, 0);
        out.write(bytes);
    }

}
