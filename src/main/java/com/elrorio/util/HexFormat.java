/*
 * Converts byte arrays to and from text, writing each byte as unpadded lowercase hexadecimal
 * joined by a separator (colon by default). The static overloads fill in defaults and funnel into
 * the four-argument formatter and two-argument parser, and the instance methods delegate to them.
 */
package com.elrorio.util;

/**
 * HexFormat is an implementation of <code>BinaryDataFormat</code> that deals with hexadecimal representation of data.
 *
 * @see BinaryDataFormat
 */
public final class HexFormat implements BinaryDataFormat {
    public static final String SEPARATOR = ":";

    // static access

    public static String formatData(byte[] data) {
        return formatData(data, 0, data.length);
    }

    public static String formatData(byte[] data, int offset, int length) {
        return formatData(data, offset, length, SEPARATOR);
    }

    public static String formatData(byte[] data, String separator) {
        return formatData(data, 0, data.length, separator);
    }

    public static String formatData(byte[] data, int offset, int length, String separator) {
        Assert.isValidArray(data, offset, length);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                buffer.append(separator);
            }
            // The & 255 maps the signed byte into 0..255, so -1 prints as ff rather than ffffffff;
            // there is no padding, so {10, 255} gives a:ff.
            buffer.append(Integer.toHexString(data[offset + i] & 255));
        }
        return buffer.toString();
    }

    public static byte[] parseData(String data) {
        return parseData(data, SEPARATOR);
    }

    public static byte[] parseData(String data, String separator) {
        Assert.notNull(data);
        String[] split = StringTools.split(data, separator, false);
        byte[] bytes = new byte[split.length];
        for (int i = 0; i < split.length; i++) {
            // Parsing up to ff and casting back to byte restores the signed value (ff becomes 255,
            // then -1); non-hex text raises NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(split[i], 16);
        }
        return bytes;
    }

    // verbose access

    public String format(byte[] data) {
        return format(data, 0, data.length);
    }

    public String format(byte[] data, int offset, int length) {
        return formatData(data, offset, length);
    }

    public byte[] parse(String data) {
        return parseData(data);
    }
}
