/*
 * Wraps a long as a comparable value object and reads and writes it as 8 bytes in big-endian
 * order. The static readLong and writeLong do the byte conversion, and readValue and write are the
 * object forms of the same calls.
 */
package com.elrorio.inet;

import com.elrorio.util.BigEndianBits;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongValue implements Comparable {

    public static final long MIN_VALUE = -9223372036854775808L;
    public static final long MAX_VALUE = 9223372036854775807L;
    public static final int BYTE_SIZE = 8;
    private final long value;

    public static long readLong(InputStream input) throws IOException {
        // Reads into an 8-byte buffer and then decodes it with the most significant byte first.
        byte[] buffer = new byte[8];
        IOTools.read(buffer, 0, buffer.length, input);
        return BigEndianBits.getLong(buffer, 0);
    }

    public static LongValue readValue(InputStream input) throws IOException {
        return new LongValue(LongValue.readLong(input));
    }

    public static void writeLong(long value, OutputStream output) throws IOException {
        byte[] buffer = new byte[8];
        BigEndianBits.putLong(value, buffer, 0);
        output.write(buffer);
    }

    public LongValue(long value) {
        super();
        this.value = value;
    }

    public long getValue() {
        return this.value;
    }

    public String toString() {
        return Long.toString(this.value);
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } 
        if (!(object instanceof LongValue)) {
            return false;
        }
        LongValue lv = (LongValue)object;
        return this.value == lv.value;
    }

    public int hashCode() {
        // >>> binds tighter than ^, so this XORs the high and low 32-bit halves. E.g. 0x100000001
        // gives 0x100000000, whose low int is 0.
        return (int)(this.value ^ this.value >>> 32);
    }

    /**
     * Orders by the signed value, consistent with equals. A non-LongValue argument throws
     * ClassCastException, and null throws NullPointerException.
     */
    public int compareTo(Object object) {
        LongValue lv = (LongValue)object;
        if (this.value < lv.value) {
            return -1;
        }
        if (this.value > lv.value) {
            return 1;
        }
        return 0;
    }

    public void write(OutputStream output) throws IOException {
        LongValue.writeLong(this.value, output);
    }

}
