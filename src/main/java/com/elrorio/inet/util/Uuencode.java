package com.elrorio.inet.util;

import java.io.ByteArrayOutputStream;

/**
 * Provides uuencoding and decoding of the body lines (without the begin and end lines).
 */
public class Uuencode implements Codec {

    private static final int LINE_BYTES = 45;

    public char[] encode(byte[] rawBytes) {
        StringBuffer buffer = new StringBuffer();
        for (int start = 0; start < rawBytes.length; start += LINE_BYTES) {
            int count = Math.min(LINE_BYTES, rawBytes.length - start);
            buffer.append(encodeChar(count));
            for (int i = start; i < start + count; i += 3) {
                int b0 = rawBytes[i] & 0xFF;
                int b1 = i + 1 < start + count ? rawBytes[i + 1] & 0xFF : 0;
                int b2 = i + 2 < start + count ? rawBytes[i + 2] & 0xFF : 0;
                buffer.append(encodeChar(b0 >> 2));
                buffer.append(encodeChar(((b0 << 4) | (b1 >> 4)) & 0x3F));
                buffer.append(encodeChar(((b1 << 2) | (b2 >> 6)) & 0x3F));
                buffer.append(encodeChar(b2 & 0x3F));
            }
            buffer.append('\n');
        }
        buffer.append(encodeChar(0)).append('\n');
        char[] result = new char[buffer.length()];
        buffer.getChars(0, result.length, result, 0);
        return result;
    }

    public byte[] decode(char[] chars) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(chars.length);
        int pos = 0;
        while (pos < chars.length) {
            int end = pos;
            while (end < chars.length && chars[end] != '\n' && chars[end] != '\r') {
                end++;
            }
            if (end > pos) {
                int count = decodeChar(chars[pos]);
                int written = 0;
                for (int i = pos + 1; written < count && i < end; i += 4) {
                    int c0 = decodeChar(chars[i]);
                    int c1 = i + 1 < end ? decodeChar(chars[i + 1]) : 0;
                    int c2 = i + 2 < end ? decodeChar(chars[i + 2]) : 0;
                    int c3 = i + 3 < end ? decodeChar(chars[i + 3]) : 0;
                    int[] bytes = {(c0 << 2) | (c1 >> 4), ((c1 << 4) | (c2 >> 2)) & 0xFF, ((c2 << 6) | c3) & 0xFF};
                    for (int j = 0; j < 3 && written < count; j++, written++) {
                        out.write(bytes[j] & 0xFF);
                    }
                }
            }
            pos = end + 1;
        }
        return out.toByteArray();
    }

    private static char encodeChar(int value) {
        return value == 0 ? '`' : (char) (value + ' ');
    }

    private static int decodeChar(char c) {
        return (c - ' ') & 0x3F;
    }
}
