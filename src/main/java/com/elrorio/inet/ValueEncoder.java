/*
 * Converts a TypedPayload to and from a flat text form: the type, the address length and each
 * address byte, then a length field fixed at 2 and the port as two bytes. encode writes those
 * fields in order and decode reads them back purely by position, so both must keep the same
 * layout. Both methods are static and the class cannot be instantiated.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public final class ValueEncoder {
    /**
     * Message reported when a decoded port length field is not 2.
     */
    private static final String assertionMessage = decodeString(decodeChars(""));
    private static final String EMPTY_STRING = "";

    public static String encode(TypedPayload payload) {
        byte[] bytes = payload.getAddressBytes();
        int fixValue = payload.getPort();
        StringBuffer buffer = new StringBuffer();
        buffer.append(payload.getType());
        buffer.append(EMPTY_STRING);
        buffer.append(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            buffer.append(EMPTY_STRING);
            // Masking prints each byte as 0 to 255 instead of Java's signed -128 to 127, so 0xC0
            // appears as 192.
            buffer.append(bytes[i] & 0xFF);
        }
        buffer.append(EMPTY_STRING);
        // The port length field is always written as 2, which decode insists on.
        buffer.append(2);
        buffer.append(EMPTY_STRING);
        // Port is split big-endian: 8080 (0x1F90) is written as 31 then 144; any bits above the
        // low 16 are discarded.
        buffer.append((fixValue >> 8) & 0xFF);
        buffer.append(EMPTY_STRING);
        buffer.append(fixValue & 0xFF);
        return buffer.toString();
    }

    public static TypedPayload decode(String string) {
        String[] data = StringTools.split(string, EMPTY_STRING, false);
        FileChooserAction type = FileChooserAction.fromValue(data[0]);
        // The second field gives the address length n; the address bytes then occupy fields 2
        // through n+1.
        int valueLength = Integer.parseInt(data[1]);
        byte[] bytes = new byte[valueLength];
        // Fewer fields than the lengths promise raise ArrayIndexOutOfBoundsException, and a
        // non-numeric field raises NumberFormatException.
        for (int i = 0, offset = 2; i < bytes.length; i++) {
            // The cast folds values above 127 back to negative bytes, undoing encode's masking:
            // 192 becomes -64.
            bytes[i] = (byte) Integer.parseInt(data[i + offset]);
        }
        // Field n+2 must read 2; any other value makes the assertion fail before the port is read.
        int length = Integer.parseInt(data[2 + bytes.length]);
        Assert.areEqual(length, 2L, assertionMessage);
        int fixLength = 0;
        int offset = 3 + bytes.length;
        for (int i = 0; i < length; i++) {
            // Rebuilds the port big-endian: with fields 31 and 144, 0<<8|31 gives 31, then
            // 31<<8|144 gives 8080.
            fixLength = (fixLength << 8) | (Integer.parseInt(data[i + offset]) & 0xFF);
        }
        return new TypedPayload(bytes, fixLength, type);
    }

    private ValueEncoder() {
    }

    // Undoes the XOR masking of the string table.
    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        // A one-character input gets an extra XOR before decodeString applies its positional keys.
        if (chars.length == 1) {
            chars[0] ^= 0x29;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by index modulo 5, then interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
