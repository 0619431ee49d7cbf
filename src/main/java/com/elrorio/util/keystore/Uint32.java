/*
 * Reads and writes an unsigned 32-bit value as four bytes, most significant first, holding it in a
 * long so values above Integer.MAX_VALUE stay positive.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Uint32 {
    public static final long MIN_VALUE = 0;
    public static final long MAX_VALUE = 4294967295L;
    public static final int LENGTH = 4;

    public static long readValue(InputStream in) throws IOException {
        long n1 = IOTools.read(in);
        long n2 = IOTools.read(in);
        long n3 = IOTools.read(in);
        long n4 = IOTools.read(in);
        // Bytes 0x01 0x02 0x03 0x04 give 0x01020304 = 16909060. The final mask keeps the result
        // within MIN_VALUE..MAX_VALUE.
        return ((n1 << 24) | (n2 << 16) | (n3 << 8) | n4) & 0xFFFFFFFFL;
    }

    public static void writeValue(long l, OutputStream out) throws IOException {
        // Bits above the low 32 are dropped, so 4294967296 is written as four zero bytes.
        int i = (int) (l & 0xFFFFFFFFL);
        out.write((i >>> 24) & 0xFF);
        out.write((i >>> 16) & 0xFF);
        out.write((i >>> 8) & 0xFF);
        out.write(i & 0xFF);
    }
}
