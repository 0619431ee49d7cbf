/*
 * Converts bytes to and from Base64 text using two tables built once at class load: alphabet maps
 * a 6-bit index to a char, and codes maps a char back. encode packs each 3 input bytes into 4
 * chars and may insert CRLF breaks, while decode skips any char outside the table, so line breaks
 * are ignored. The instance methods delegate to the static ones.
 */
package com.elrorio.util;

import java.util.Arrays;

public final class Base64Format implements BinaryDataFormat {

    /**
     * encode reads indexes 0 to 64, with 64 used only for the slots of missing input bytes in a
     * final group.
     */
    private static char[] alphabet;
    private static byte[] codes;
    private static final String[] messages = new String[]  {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
    };

    static {
        alphabet = decodeString(decodeChars("")).toCharArray();
        codes = new byte[256];
        // Every char left at -1 is skipped by decode; only A-Z (0-25), a-z (26-51), 0-9 (52-61),
        // '+' (62) and '/' (63) get values.
        Arrays.fill(codes, (byte) -1);
        for (int i = 0; i < 26; i++) {
            codes[i + 'A'] = (byte) i;
            codes[i + 'a'] = (byte) (26 + i);
        }
        for (int i = 0; i < 10; i++) {
            codes[i + '0'] = (byte) (52 + i);
        }
        codes['+'] = (byte) 62;
        codes['/'] = (byte) 63;
    }

    private static char[] encode(byte[] input, int linelength) {
        Assert.greater(linelength, 0L, messages[2]);
        // Sized for the worst case of a CRLF after every group: 4 bytes make 2 groups, so 12
        // slots; the result is trimmed to j at the end.
        char[] output = new char[(input.length + 2) / 3 * 6];
        int cols = 0;
        int j = 0;
        for (int i = 0; i < input.length; i += 3, j += 4) {
            boolean twobytes = false;
            boolean onebyte = false;
            // Builds a 24-bit big-endian value; bytes 0x4D 0x61 0x6E give 0x4D616E, which is split
            // below into indexes 19, 22, 5 and 46.
            int accumulator = (input[i] & 0xff) << 8;
            if (i + 1 < input.length) {
                accumulator |= input[i + 1] & 0xff;
                twobytes = true;
            }
            accumulator <<= 8;
            if (i + 2 < input.length) {
                accumulator |= input[i + 2] & 0xff;
                onebyte = true;
            }
            // twobytes marks a second byte and onebyte a third; a missing byte puts index 64 in
            // its trailing slot, so a lone byte yields two data chars followed by two index-64
            // chars.
            output[j + 3] = alphabet[(onebyte ? accumulator & 0x3f : 64)];
            accumulator >>= 6;
            output[j + 2] = alphabet[(twobytes ? accumulator & 0x3f : 64)];
            accumulator >>= 6;
            output[j + 1] = alphabet[accumulator & 0x3f];
            accumulator >>= 6;
            output[j] = alphabet[accumulator & 0x3f];
            cols += 4;
            // cols grows by 4, so breaks appear only when linelength is a multiple of 4; any other
            // length produces output with no breaks.
            if (cols == linelength) {
                output[j + 4] = '\r';
                output[j + 5] = '\n';
                j += 2;
                cols = 0;
            }
        }
        char[] result = new char[j];
        System.arraycopy(output, 0, result, 0, result.length);
        return result;
    }

    private static byte[] decode(char[] input) {
        int length = input.length;
        // Counts only chars that map to a value; chars above 255 are excluded before they can
        // index the 256-entry table.
        for (int i = 0; i < input.length; i++) {
            if (input[i] > 255 || codes[input[i]] < 0) --length;
        }
        // Each full 4-char group gives 3 bytes; a leftover of 3 gives 2 and a leftover of 2 gives
        // 1, while a lone char gives nothing. Six valid chars give 3 + 1 = 4 bytes.
        int newlength = length / 4 * 3;
        if (length % 4 == 3) {
            newlength += 2;
        }
        if (length % 4 == 2) {
            newlength += 1;
        }
        byte[] output = new byte[newlength];
        int quantum = 0;
        int x = 0;
        int result = 0;
        for (int i = 0; i < input.length; i++) {
            byte value = input[i] > 255 ? -1 : codes[input[i]];
            if (value >= 0) {
                result <<= 6;
                quantum += 6;
                result |= value;
                // quantum counts the pending bits; once 8 are available the top 8 are written out,
                // and older bits shifted beyond the int are no longer needed.
                if (quantum >= 8) {
                    quantum -= 8;
                    output[x++] = (byte) ((result >> quantum) & 0xff);
                }
            }
        }
        if (x != output.length) {
            throw new Error(new StringBuffer().append(messages[0]).append(x).append(messages[1]).append(output.length).append("").toString());
        }

        return output;
    }

    public static String formatData(byte[] data) {
        return new String(encode(data, 72));
    }

    public static String formatData(byte[] data, int offset, int length) {
        Assert.isValidArray(data, offset, length);
        byte[] chunk = new byte[length];
        System.arraycopy(data, offset, chunk, 0, chunk.length);
        return new String(encode(chunk, 72));
    }

    public static byte[] parseData(String data) {
        Assert.notNull(data);
        char[] base64input = data.toCharArray();
        return decode(base64input);
    }

    public String format(byte[] data) {
        return formatData(data);
    }

    public String format(byte[] data, int offset, int length) {
        return formatData(data, offset, length);
    }

    public byte[] parse(String data) {
        return parseData(data);
    }

    private static char[] decodeChars(java.lang.String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) chars[0] ^= 110;
        return chars;
    }

    private static java.lang.String decodeString(char[] input) {
        char[] chars = input;
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
            case 0:
                chars[i] ^= 114;
                break;
            case 1:
                chars[i] ^= 76;
                break;
            case 2:
                chars[i] ^= 50;
                break;
            case 3:
                chars[i] ^= 101;
                break;
            default:
                chars[i] ^= 110;
                break;
            }
        }
        return new java.lang.String(chars).intern();
    }

}
