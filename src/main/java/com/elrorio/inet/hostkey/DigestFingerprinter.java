/*
 * Turns a host key into a fingerprint string. The key is hashed with one MessageDigest, and each
 * digest byte is written as two lowercase hex digits, joined by colons. The algorithm name is
 * produced by decodeString and decodeChars when the class loads. If that algorithm is unavailable,
 * class initialization fails with a RuntimeException.
 */
package com.elrorio.inet.hostkey;

import com.elrorio.util.Assert;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestFingerprinter implements Fingerprinter {
    /**
     * A single digest is shared by all callers. fingerprint locks on it because a MessageDigest
     * keeps state between calls.
     */
    private static final MessageDigest digest;

    static {
        try {
            digest = MessageDigest.getInstance(decodeString(decodeChars("")));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(decodeString(decodeChars("")));
        }
    }

    public String fingerprint(byte[] key) {
        Assert.notNull(key);

        byte[] actualBytes;
        synchronized (digest) {
            actualBytes = digest.digest(key);
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < actualBytes.length; i++) {
            if (i > 0) buffer.append(':');

            // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff" rather than
            // a sign-extended value. Values below 16 give one digit and get a leading zero, so 10
            // becomes "0a".
            String hex = Integer.toHexString(0xFF & actualBytes[i]);
            if (hex.length() == 1) {
                buffer.append('0');
            }
            buffer.append(hex);
        }

        return buffer.toString();
    }

    /**
     * A one-character input is flipped with 0x77 here, before decodeString applies its own key to
     * it.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x77;
        }
        return chars;
    }

    // XOR with a repeating five-value key
    private static String decodeString(char[] chars) {
        // The key cycles with i % 5; for example, position 7 gives 7 % 5 = 2 and so key 101.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
