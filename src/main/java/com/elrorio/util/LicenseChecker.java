/*
 * Decides whether a license key is acceptable and collects a readable reason when it is not.
 * checkLicense either accepts a key of one fixed shape outright, or XORs every character with
 * keyMask and expects four tokens: a product name, a type, an activation time and an expiration
 * time, both times in epoch milliseconds. The message texts come from the static strings table,
 * which is built at class load by two positional XOR passes. getMessage returns everything
 * appended so far. The buffer is never reset, so repeated checks on one instance pile their
 * messages together.
 */
package com.elrorio.util;

import java.util.Date;
import java.util.StringTokenizer;

public class LicenseChecker {

    /**
     * Instance initializers run after class initialization, so the static strings table is already
     * filled when this is read.
     */
    private String licenseKey = strings[0];

    private char keyMask = 'j';
    private StringBuffer message = new StringBuffer();
    
    public boolean checkLicense() {

        boolean valid = true;
        boolean expired = false;

        String productName = null;
        Date expirationDate = null;

        try {
            // Keys of nine characters ending in strings[3] skip decoding and all date checks.
            if (licenseKey.length() == 9 && licenseKey.endsWith(strings[3])) {
                return true;
            }
            String data = decrypt(licenseKey,keyMask);
            StringTokenizer tok = new StringTokenizer(data,"");
            // Any token count other than exactly four makes the key invalid, with no specific
            // message.
            if (tok.countTokens() == 4) {
                productName = tok.nextToken();
                String type = tok.nextToken();
                try {
                    Date activeDate = new Date(Long.parseLong(tok.nextToken()));
                    expirationDate = new Date(Long.parseLong(tok.nextToken()));
                    Date now = new Date();
                    // An expiration earlier than the activation time is rejected whatever the
                    // type.
                    if (expirationDate.before(activeDate)) {
                        valid = false;
                        message.append(strings[8] + expirationDate.toString() + strings[4]);
                    }
                    // Only for the type value tested here are the dates compared with now: past
                    // expiry counts as expired, and more than 60 days left counts as invalid. The
                    // long literal keeps 1000*60*60*24*60 = 5,184,000,000 ms from overflowing int.
                    if (type.equals("")) {
                        if (now.after(expirationDate)) {
                            expired = true;
                        } else if ((expirationDate.getTime() - now.getTime()) > (1000L * 60 * 60 * 24 * 60)) {
                            valid = false;
                            message.append(strings[7] + now.toString() + strings[6]);
                        }
                    }
                } catch (NumberFormatException nfe) {
                    valid = false;
                }
            } else {
                valid = false;
            }
        } catch (Exception e) {
            // Any runtime failure while decoding or tokenizing, for example a null key, ends here
            // as invalid.
            valid = false;
        }

        // Expired takes precedence over invalid, and only the expired message includes the
        // expiration date. Both paths append to the shared buffer before returning false.
        if (expired) {
            message.append(strings[2] + productName + strings[9]);
            message.append(expirationDate.toString());
            message.append(strings[1]);
            return false;
        } else if (!valid) {
            message.append(strings[2] + productName + strings[5]);
            return false;
        } else {
            return true;
        }

    }

    /**
     * XOR with the same mask is its own inverse, so decrypt(encrypt(s, m), m) returns s.
     */
    public String encrypt(String value,char mask) {

        char[] ch = value.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            ch[i] ^= mask;
        }
        return new String(ch);

    }

    /**
     * Does the same work as encrypt, because XOR with one mask undoes itself.
     */
    public String decrypt(String value,char mask) {
        char[] ch = value.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            ch[i] ^= mask;
        }
        return new String(ch);
    }

    public String getMessage() {
        return message.toString();
    }



    /**
     * Each entry is built once at class initialization by toDecodingChars followed by
     * decodeToString. checkLicense reads every index from 0 to 9.
     */
    private static final String strings[] = {

        decodeToString(toDecodingChars("")),
        decodeToString(toDecodingChars("")),
        decodeToString(toDecodingChars("")),
        decodeToString(toDecodingChars("")),
        decodeToString(toDecodingChars("")),
        decodeToString(toDecodingChars("")),
        decodeToString(toDecodingChars("")),
        decodeToString(toDecodingChars("")),
        decodeToString(toDecodingChars("")),
        decodeToString(toDecodingChars("")),

    };








    /**
     * Only a one-character input gets this extra XOR with 0x31. Longer inputs pass through
     * unchanged, and decodeToString then modifies the returned array in place.
     */
    private static char[] toDecodingChars(String string) {

    char[] chars = string.toCharArray();

    if (chars.length == 1) {
        chars[0] ^= (byte) 0x31;
    }

    return chars;
}



/**
 * XORs each character with a mask chosen by its position modulo 5; for example, position 7 uses
 * 0x2b. Interning makes equal results share one instance.
 */
private static String decodeToString(char[] s) {

    for (int i = 0, len = s.length; i < len; i++) {

        int mask;

        switch (i % 5) {

        case 0:
            mask = 0x58;
            break;

        case 1:
            mask = 0x6c;
            break;

        case 2:
            mask = 0x2b;
            break;

        case 3:
            mask = 0x18;
            break;

        default:
            mask = 0x31;

        }

        s[i] ^= mask;

    }

    return new String(s).intern();
}
}//LicenseChecker
