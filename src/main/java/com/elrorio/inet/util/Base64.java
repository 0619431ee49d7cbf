/*
 * Converts bytes to base64 text and back. encode packs each 3-byte group into four 6-bit indexes
 * into alphabet, using index 64 where the input runs short, and inserts CR LF whenever a line
 * reaches lineLength characters. decode maps each char through the codes table, skips anything
 * without a code, and unpacks the 6-bit values through an int bit buffer. Both tables are built
 * once in the static initializer, while lineLength is set per instance.
 */
package com.elrorio.inet.util;

/**
 * Provides base64 encoding and decoding.
 */
public class Base64 implements Codec {

    /**
     * Counts output chars, not bytes. A break happens only when the running column equals this
     * value exactly, so a value that is not a positive multiple of 4 produces no breaks.
     */
    int lineLength = 72;
    private static char[] alphabet;
    private static byte[] codes;
    private static final String[] strings = {
        decodeString(
            decodeChars("")),
        decodeString(
            decodeChars(""))};

    static {
        alphabet = decodeString(decodeChars("")).toCharArray();
        // Every entry not set below keeps -1, which decode treats as a char to skip; this covers
        // padding and line breaks.
        codes = new byte[256];
        for (int i = 0; i < 256; i++) {
            codes[i] = -1;
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            codes[i] = (byte) (i - 'A');
        }
        for (int i = 'a'; i <= 'z'; i++) {
            codes[i] = (byte) (26 + i - 'a');
        }
        for (int i = '0'; i <= '9'; i++) {
            codes[i] = (byte) (52 + i - '0');
        }
        codes['+'] = 62;
        codes['/'] = 63;
    }

    public char[] encode(byte[] rawBytes) {
        // Six slots per 3-byte group leave room for four chars plus a possible CR LF. For example,
        // 5 bytes give 2 groups and 12 slots, and the unused slots are trimmed at the end.
        char[] bytes = new char[((rawBytes.length + 2) / 3) * 6];

        int index = 0;
        for (int i = 0, columnCount = 0; i < rawBytes.length; i += 3) {


            boolean hasSecond = false;
            boolean hasThird = false;

            int segment = (rawBytes[i] & 0xFF) << 8;

            if (i + 1 < rawBytes.length) {
                segment |= (rawBytes[i + 1] & 0xFF);
                hasSecond = true;
            }
            segment <<= 8;

            if (i + 2 < rawBytes.length) {
                segment |= (rawBytes[i + 2] & 0xFF);
                hasThird = true;
            }

            // For bytes 0x4D,0x61 the segment is 0x4D6100, whose 6-bit groups are 19,22,4,0. With
            // no third byte the last slot takes alphabet[64], which gives indexes 19,22,4,64.
            bytes[index + 3] = alphabet[hasThird ? (segment & 0x3f) : 64];
            segment >>= 6;
            bytes[index + 2] = alphabet[hasSecond ? (segment & 0x3f) : 64];
            segment >>= 6;
            bytes[index + 1] = alphabet[segment & 0x3f];
            segment >>= 6;
            bytes[index + 0] = alphabet[segment & 0x3f];

            columnCount += 4;
            if (columnCount == lineLength) {
                bytes[index + 4] = 13;
                bytes[index + 5] = 10;
                index += 2;
                columnCount = 0;
            }

            index += 4;
        }

        char[] result = new char[index];
        System.arraycopy(bytes, 0, result, 0, result.length);
        return result;
    }

    public byte[] decode(char[] bytes) {
        // Only chars with a code are counted. Chars above 255 are tested first so the 256-entry
        // table is never indexed past its end.
        int rawBytesToAllocate = bytes.length;
        for (int x = 0; x < bytes.length; x++ ) {
            if ( bytes[x] > 255 || codes[bytes[x]] < 0) {
                rawBytesToAllocate--;
            }
        }

        // Every 4 codes carry 3 bytes, and a leftover of 3 or 2 codes carries 2 or 1 byte. A
        // leftover of 1 carries none, so for example 6 codes give 3 + 1 = 4 bytes.
        int bufferSize = (rawBytesToAllocate / 4) * 3;
        if ((rawBytesToAllocate % 4) == 3) {
            bufferSize += 2;
        }
        if ((rawBytesToAllocate % 4) == 2) {
            bufferSize += 1;
        }

        byte[] result = new byte[bufferSize];
        int buffer = 0;
        int numberOfBits = 0;
        int currentIndex = 0;

        for (int i = 0; i < bytes.length; i++) {
            byte c = (byte) (bytes[i] > 255 ? -1 : codes[bytes[i]]);
            if (c >= 0) {
                // Older bits are eventually shifted out of the int, but only the low numberOfBits
                // + 8 bits matter when a byte is taken.
                buffer <<= 6;
                numberOfBits += 6;
                buffer |= c;
                if (numberOfBits >= 8) {
                    numberOfBits -= 8;
                    result[currentIndex++] = (byte) ((buffer >> numberOfBits) & 0xFF);
                }
            }
        }

        if (currentIndex != result.length) {
            throw new Error(strings[1] + currentIndex + strings[0] + result.length + "");
        }

        return result;

    }

    public void setLineLength(int lineLength) {
        this.lineLength = lineLength;
    }

    public int getLineLength() {
        return lineLength;
    }

    private static char[] decodeChars(String s) {
            char[] result = s.toCharArray();
            if (result.length == 1) {
                result[0] ^= '/' ;
            }
            return result;
        }


    /**
     * XORs each char of the array in place with one of five key chars picked by i % 5, then
     * returns the interned string.
     */
    private static String decodeString(char[] chars) {
        for (int i=0, c=chars.length; i<c; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 'e' ;
                    break;
                case 1:
                    chars[i] ^= 't' ;
                    break;
                case 2:
                    chars[i] ^= 'x' ;
                    break;
                case 3:
                    chars[i] ^= '9' ;
                    break;
                default:
                    chars[i] ^= '/' ;

            }
        }
        return new String(chars).intern();
    }
}
