package com.elrorio.inet.util;

import java.io.ByteArrayOutputStream;

/**
 * Provides quoted-printable encoding and decoding (RFC 2045).
 */
public class QuotedPrintable implements Codec {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();
    private static final int LINE_LENGTH = 76;

    public char[] encode(byte[] rawBytes) {
        StringBuffer buffer = new StringBuffer();
        int column = 0;
        for (int i = 0; i < rawBytes.length; i++) {
            int b = rawBytes[i] & 0xFF;
            if (b == '\r' && i + 1 < rawBytes.length && rawBytes[i + 1] == '\n') {
                buffer.append("\r\n");
                i++;
                column = 0;
                continue;
            }
            boolean literal = (b >= 33 && b <= 126 && b != '=')
                    || ((b == ' ' || b == '\t') && i + 1 < rawBytes.length && rawBytes[i + 1] != '\r');
            int width = literal ? 1 : 3;
            if (column + width > LINE_LENGTH - 1) {
                buffer.append("=\r\n");
                column = 0;
            }
            if (literal) {
                buffer.append((char) b);
            } else {
                buffer.append('=').append(HEX[b >> 4]).append(HEX[b & 0x0F]);
            }
            column += width;
        }
        char[] result = new char[buffer.length()];
        buffer.getChars(0, result.length, result, 0);
        return result;
    }

    public byte[] decode(char[] chars) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(chars.length);
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c != '=') {
                out.write(c);
            } else if (i + 1 < chars.length && (chars[i + 1] == '\r' || chars[i + 1] == '\n')) {
                // soft line break
                i++;
                if (chars[i] == '\r' && i + 1 < chars.length && chars[i + 1] == '\n') {
                    i++;
                }
            } else if (i + 2 < chars.length
                    && Character.digit(chars[i + 1], 16) >= 0 && Character.digit(chars[i + 2], 16) >= 0) {
                out.write((Character.digit(chars[i + 1], 16) << 4) | Character.digit(chars[i + 2], 16));
                i += 2;
            } else {
                out.write(c);
            }
        }
        return out.toByteArray();
    }
}
