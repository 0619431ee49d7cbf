/*
 * Splits a mail message's text into a header part and a body part for PGP e-mail actions. A
 * MailMessage is turned into bytes, the bytes are decoded with CHARSET, and the string is cut at
 * the first BODY_SEPARATOR. Subclasses get back a two-element array holding the header and then
 * the body.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.MailMessage;
import com.elrorio.util.StringTools;

public abstract class PGPEmailAction extends PGPAction {

    protected static final String BODY_SEPARATOR = decodeString(toXorChars(""));
    protected static final String CHARSET = decodeString(toXorChars(""));


    protected String[] splitMessageData(MailMessage plaintextMessage) throws Exception {
        return splitMessageData(StringTools.decode(plaintextMessage.toBytes(), CHARSET));
    }

    /**
     * The header is null and the body is the whole string when the separator is missing or sits at
     * position 0. Only the first occurrence splits, so "H", separator, "B1", separator, "B2" gives
     * "H" and "B1" followed by a separator and "B2".
     */
    protected String[] splitMessageData(String messageString) throws Exception {
        int separatorPos = messageString.indexOf(BODY_SEPARATOR);
        String headerString = separatorPos > 0 ? messageString.substring(0, separatorPos) : null;
        String bodyString = separatorPos > 0 ? messageString.substring(separatorPos + BODY_SEPARATOR.length()) : messageString;

        return new String[]{headerString, bodyString};
    }

    // Decodes the XOR-masked string constants
    private static char[] toXorChars(String s) {
        // Only a one-character input is changed here, by XOR with 0x5e.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5e;
        }
        return chars;
    }

    /**
     * The masks cycle through 102, 81, 25, 63 and 94 by index modulo 5, and XORing twice restores
     * the input.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 102;
                    break;
                case 1:
                    mask = 81;
                    break;
                case 2:
                    mask = 25;
                    break;
                case 3:
                    mask = 63;
                    break;
                default:
                    mask = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
