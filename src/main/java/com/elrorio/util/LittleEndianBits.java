/*
 * Reads and writes primitive values in a byte array in little-endian order, so the byte at pos is
 * the lowest-order one. The getters mask each byte with 0xFF before shifting, which keeps sign
 * extension of negative bytes out of the higher bits. The setters store the low byte of each
 * unsigned shift. Float and double values travel through their int and long bit patterns. The only
 * bounds checking is the array's own.
 */
package com.elrorio.util;

public final class LittleEndianBits {

	public static boolean getBoolean(byte[] buff, int pos) {
		return buff[pos] != 0;
	}

	public static char getChar(byte[] buff, int pos) {
		// Example: bytes 0x34 and 0x12 at pos give 0x1234.
		return (char)
				(buff[pos] & 0xFF |
				(buff[pos + 1] & 0xFF) << 8);
	}
	
	public static short getShort(byte[] buff, int pos) {
		// This is built the same way as getChar, but the short cast makes bytes 0xFF, 0xFF read as
		// -1 instead of 65535.
		return (short)
				(buff[pos] & 0xFF |
				(buff[pos + 1] & 0xFF) << 8);
	}
	
	public static int getInt(byte[] buff, int pos) {
		return buff[pos] & 0xFF |
			(buff[pos + 1] & 0xFF) << 8 |
			(buff[pos + 2] & 0xFF) << 16 |
			(buff[pos + 3] & 0xFF) << 24;
	}
	
	public static float getFloat(byte[] buff, int pos) {
		return Float.intBitsToFloat(getInt(buff, pos));
	}
	
	public static long getLong(byte[] buff, int pos) {
		// The 255L mask widens each byte to long before the shift. With int masks, shifts of 32 or
		// more would wrap around and land in the low bits.
		return buff[pos] & 255L
		| (buff[pos + 1] & 255L) << 8
		| (buff[pos + 2] & 255L) << 16
		| (buff[pos + 3] & 255L) << 24
		| (buff[pos + 4] & 255L) << 32
		| (buff[pos + 5] & 255L) << 40
		| (buff[pos + 6] & 255L) << 48
		| (buff[pos + 7] & 255L) << 56;
	}
	
	public static double getDouble(byte[] buff, int pos) {
		return Double.longBitsToDouble(getLong(buff, pos));
	}
	
	public static void putBoolean(boolean value, byte[] buff, int pos) {
		buff[pos] = (byte)(value ? 1 : 0);
	}
	
	public static void putChar(char value, byte[] buff, int pos) {
		// The cast keeps the low 8 bits, and the unsigned shift supplies the high byte at pos + 1.
		buff[pos] = (byte)value;
		buff[pos + 1] = (byte)(value >>> 8);
	}

	public static void putShort(short value, byte[] buff, int pos) {
		buff[pos] = (byte)value;
		buff[pos + 1] = (byte)(value >>> 8);
	}

	public static void putInt(int value, byte[] buff, int pos) {
		buff[pos] = (byte)value;
		buff[pos + 1] = (byte)(value >>> 8);
		buff[pos + 2] = (byte)(value >>> 16);
		buff[pos + 3] = (byte)(value >>> 24);
	}

	public static void putFloat(byte[] buff, int pos, float value) {
		// This setter takes the buffer and position before the value, unlike the other put
		// methods.
		putInt(Float.floatToIntBits(value), buff, pos);
	}

	public static void putLong(long value, byte[] buff, int pos) {
		buff[pos] = (byte)value;
		buff[pos + 1] = (byte)(value >>> 8);
		buff[pos + 2] = (byte)(value >>> 16);
		buff[pos + 3] = (byte)(value >>> 24);
		buff[pos + 4] = (byte)(value >>> 32);
		buff[pos + 5] = (byte)(value >>> 40);
		buff[pos + 6] = (byte)(value >>> 48);
		buff[pos + 7] = (byte)(value >>> 56);
	}

	public static void putDouble(double value, byte[] buff, int pos) {
		putLong(Double.doubleToLongBits(value), buff, pos);
	}
	
	private LittleEndianBits() {
		// should not be instantiated
	}
	
}
