/*
 * Reads and writes primitives in big-endian byte order at a given offset of a byte array, with
 * floats and doubles carried as their IEEE 754 bit patterns; bounds are enforced only by Java's
 * own array index checks.
 */
package com.elrorio.util;

public final class BigEndianBits {

    public static boolean getBoolean(byte[] buffer, int offset) {
        // Any nonzero byte reads as true, while putBoolean writes only 1 or 0.
        return buffer[offset] != 0;
    }

    public static char getChar(byte[] buffer, int offset) {
        // Masking with 0xff stops sign extension, which would otherwise fill the high bits for a
        // byte such as 0x80; bytes 0x12 0x34 give 0x1234.
        return (char) ((((char) ((buffer[offset] & 0xff) << 8)) | buffer[offset + 1] & 0xff));
    }

    public static short getShort(byte[] buffer, int offset) {
        return (short) (((short) ((buffer[offset] & 0xff) << 8)) | buffer[offset + 1] & 0xff);
    }

    public static int getInt(byte[] buffer, int offset) {
        int b1 = buffer[offset] & 0xff;
        int b2 = buffer[offset + 1] & 0xff;
        int b3 = buffer[offset + 2] & 0xff;
        int b4 = buffer[offset + 3] & 0xff;
        // A first byte of 0x80 or more gives a negative int: 0x80 0x00 0x00 0x01 yields
        // -2147483647.
        return (b1 << 24) | (b2 << 16) | (b3 << 8) | b4;
    }

    public static float getFloat(byte[] buffer, int offset) {
        return Float.intBitsToFloat(getInt(buffer, offset));
    }

    public static long getLong(byte[] buffer, int offset) {
        // Widening to long before shifting matters, since an int shifted by 56 would move by only
        // 24.
        long b1 = buffer[offset] & 0xff;
        long b2 = buffer[offset + 1] & 0xff;
        long b3 = buffer[offset + 2] & 0xff;
        long b4 = buffer[offset + 3] & 0xff;
        long b5 = buffer[offset + 4] & 0xff;
        long b6 = buffer[offset + 5] & 0xff;
        long b7 = buffer[offset + 6] & 0xff;
        long b8 = buffer[offset + 7] & 0xff;

        return (b1 << 56) | (b2 << 48) | (b3 << 40) | (b4 << 32) | (b5 << 24) | (b6 << 16) | (b7 << 8) | b8;
    }

    public static double getDouble(byte[] buffer, int offset) {
        return Double.longBitsToDouble(getLong(buffer, offset));
    }

    public static void putBoolean(boolean value, byte[] buffer, int offset) {
        buffer[offset] = (value ? (byte) 1 : (byte) 0);
    }

    public static void putChar(char value, byte[] buffer, int offset) {
        buffer[offset] = (byte) (value >>> 8);
        buffer[offset + 1] = (byte) (value);
    }

    public static void putShort(short value, byte[] buffer, int offset) {
        buffer[offset] = (byte) (value >>> 8);
        // value is sign-extended to int before the shift, but the byte cast keeps only the low 8
        // bits, so -2 still writes 0xFF 0xFE.
        buffer[offset + 1] = (byte) (value);
    }

    public static void putInt(int value, byte[] buffer, int offset) {
        buffer[offset] = (byte) (value >>> 24);
        buffer[offset + 1] = (byte) (value >>> 16);
        buffer[offset + 2] = (byte) (value >>> 8);
        buffer[offset + 3] = (byte) (value);
    }

    public static void putFloat(float value, byte[] buffer, int offset) {
        // floatToIntBits maps every NaN to one canonical pattern, so NaN payloads do not
        // round-trip.
        putInt(Float.floatToIntBits(value), buffer, offset);
    }

    public static void putLong(long value, byte[] buffer, int offset) {
        buffer[offset] = (byte) (value >>> 56);
        buffer[offset + 1] = (byte) (value >>> 48);
        buffer[offset + 2] = (byte) (value >>> 40);
        buffer[offset + 3] = (byte) (value >>> 32);
        buffer[offset + 4] = (byte) (value >>> 24);
        buffer[offset + 5] = (byte) (value >>> 16);
        buffer[offset + 6] = (byte) (value >>> 8);
        buffer[offset + 7] = (byte) (value);
    }

    public static void putDouble(double value, byte[] buffer, int offset) {
        putLong(Double.doubleToLongBits(value), buffer, offset);
    }

    /**
     * The private constructor stops instantiation of this static-only class.
     */
    private BigEndianBits() {
    }

}
