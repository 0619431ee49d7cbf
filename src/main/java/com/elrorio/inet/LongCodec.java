package com.elrorio.inet;

import com.elrorio.util.BigEndianBits;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unsigned 32-bit integer value, held in a long; written as four big-endian bytes.
 */
public final class LongCodec {

    public static final long MAX_VALUE = 4294967295L;
    public static final int BYTE_SIZE = 4;
    private final long value;

    public static long readLong(InputStream input) throws IOException {
        byte[] buffer = new byte[BYTE_SIZE];
        IOTools.read(buffer, 0, buffer.length, input);
        return BigEndianBits.getInt(buffer, 0) & MAX_VALUE;
    }

    public static void writeLong(long value, OutputStream output) throws IOException {
        // byte by byte: a length written back over a header must not cut off what follows it
        for (int shift = 24; shift >= 0; shift -= 8) {
            output.write((int) (value >>> shift) & 0xFF);
        }
    }

    public static int readInt(InputStream input) throws IOException {
        return (int) readLong(input);
    }

    public static int readInt(byte[] buffer, int offset) {
        return BigEndianBits.getInt(buffer, offset);
    }

    public static void putUnsignedInt(long value, byte[] buffer, int offset) {
        BigEndianBits.putInt((int) value, buffer, offset);
    }

    public static long read(InputStream input) throws IOException {
        return readLong(input);
    }

    public static long readFrom(InputStream input) throws IOException {
        return readLong(input);
    }

    public static long readLong2(InputStream input) throws IOException {
        return readLong(input);
    }

    public static long readLongValue(InputStream input) throws IOException {
        return readLong(input);
    }

    public static long readTimestamp(InputStream input) throws IOException {
        return readLong(input);
    }

    public static long readUInt(InputStream input) throws IOException {
        return readLong(input);
    }

    public static long readUInt32(InputStream input) throws IOException {
        return readLong(input);
    }

    public static long readUInt64(InputStream input) throws IOException {
        return readLong(input);
    }

    public static long readUnsignedInt(InputStream input) throws IOException {
        return readLong(input);
    }

    public static long readValue(InputStream input) throws IOException {
        return readLong(input);
    }

    public static void write(long value, OutputStream output) throws IOException {
        writeLong(value, output);
    }

    public static void writeInt(long value, OutputStream output) throws IOException {
        writeLong(value, output);
    }

    public static void writeLong2(long value, OutputStream output) throws IOException {
        writeLong(value, output);
    }

    public static void writeTimestamp(long value, OutputStream output) throws IOException {
        writeLong(value, output);
    }

    public static void writeUInt32(long value, OutputStream output) throws IOException {
        writeLong(value, output);
    }

    public static void writeUInt64(long value, OutputStream output) throws IOException {
        writeLong(value, output);
    }

    public static void writeUnsignedInt(long value, OutputStream output) throws IOException {
        writeLong(value, output);
    }

    public static void writeValue(long value, OutputStream output) throws IOException {
        writeLong(value, output);
    }

    public LongCodec(long value) {
        super();
        this.value = value;
    }

    public int intValue() {
        return (int) this.value;
    }

    public void write(OutputStream output) throws IOException {
        LongCodec.writeLong(this.value, output);
    }

    public void writeTo(OutputStream output) throws IOException {
        write(output);
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof LongCodec)) {
            return false;
        }
        return this.value == ((LongCodec) object).value;
    }

    public int hashCode() {
        return (int) (this.value ^ this.value >>> 32);
    }
}
