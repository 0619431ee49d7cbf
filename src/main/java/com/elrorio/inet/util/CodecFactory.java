/*
 * Maps a codec name, lowercased with the default locale, to a new Base64, QuotedPrintable or
 * Uuencode instance by comparing it with strings built at class load. A null or unmatched name
 * returns null. The private constructor leaves getCodec as the only way in.
 */
package com.elrorio.inet.util;

public class CodecFactory {

    private static final String[] strings = {
        decodeString(
            decodeChars("")),
        decodeString(
            decodeChars("")),
        decodeString(
            decodeChars(""))};
    private CodecFactory() {}

    public static Codec getCodec(String codecName) {
        if (codecName == null) {
            return null;
        }

        Codec codec= null;
        codecName = codecName.toLowerCase();
        // The checks run in the order strings[0], strings[2], strings[1], and the first match
        // decides.
        if (codecName.equals(strings[0])) {
            codec = new Base64();
        } else if (codecName.equals(strings[2])) {
            codec = new QuotedPrintable();
        } else if (codecName.equals(strings[1])) {
            codec = new Uuencode();
        } else if (codecName.equals("")) {
            codec = new Base64();
        } else if (codecName.equals("")) {
            codec = new QuotedPrintable();
        }
        return codec;
    }

    /**
     * A single-char input is XORed once here before decodeString applies its key as well.
     */
    private static char[] decodeChars(String s) {
        char[] result = s.toCharArray();
        if (result.length == 1) {
            result[0] ^= '7' ;
        }
        return result;
    }


    /**
     * Uses the same in-place XOR with a five-char key cycled by i % 5 and returns the interned
     * result.
     */
    private static String decodeString(char[] chars) {
        for (int i=0, c=chars.length; i<c; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 'y' ;
                    break;
                case 1:
                    chars[i] ^= 'a' ;
                    break;
                case 2:
                    chars[i] ^= '\u0012' ;
                    break;
                case 3:
                    chars[i] ^= 'W' ;
                    break;
                default:
                    chars[i] ^= '7' ;

            }
        }
        return new String(chars).intern();
    }
}
