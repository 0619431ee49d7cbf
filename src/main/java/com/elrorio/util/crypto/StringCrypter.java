/*
 * Encrypts strings into Base64 text and back, using two ciphers built once from a single
 * algorithm, key and IV. Text is encoded with the charset named by CHARSET_NAME, enciphered, and
 * formatted by a shared Base64Format; decryption parses, deciphers and decodes with that same
 * charset. Each call locks its cipher, because a Cipher carries state from init through doFinal.
 * The public static singleMatch flag is read by CipherTools' key helpers.
 */
package com.elrorio.util.crypto;

import com.elrorio.util.Base64Format;
import com.elrorio.util.BinaryDataFormat;

import javax.crypto.Cipher;

public class StringCrypter {

    private final static String CHARSET_NAME = decodeString(prepareChars(""));

    private final Cipher encipher;
    private final Cipher decipher;

    public static boolean singleMatch = false;

    private static final String[] strings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))
    };

    private static final BinaryDataFormat BINARY_FORMAT = new Base64Format();

    /**
     * Uses the algorithm at strings[0] with a new 8-byte IV, which Java fills with zeros.
     */
    public static StringCrypter createBlowfishCrypter(byte[] key) {
        return new StringCrypter(strings[0], key, new byte[8]);
    }

    public static StringCrypter createDESedeCrypter(byte[] key) {
        return new StringCrypter(strings[1], key, new byte[8]);
    }

    /**
     * No provider name is passed; a creation failure becomes IllegalArgumentException carrying
     * only the cause's message, not the cause.
     */
    public StringCrypter(String algorithm, byte[] key, byte[] iv) {
        try {
            encipher = CipherTools.createEncipher(algorithm, key, iv, null);
            decipher = CipherTools.createDecipher(algorithm, key, iv, null);
        } catch (CipherTools$CreationException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Null maps to null and empty to empty without touching the cipher, so the ciphertext of an
     * empty string is never produced.
     */
    public String encrypt(String rawText) {
        if (rawText == null) {
            return null;
        }
        
        if (rawText.length() == 0) {
            return "";
        }

        synchronized(encipher) {
            try {
                byte[] bytes = rawText.getBytes(CHARSET_NAME);
                // doFinal returns the cipher to its initialized state, which lets the same
                // instance serve the next call.
                byte[] encryptedBytes = encipher.doFinal(bytes);
                return BINARY_FORMAT.format(encryptedBytes);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public String decrypt(String encryptedText) {
        if (encryptedText == null) {
            return null;
        }

        if (encryptedText.length() == 0) {
            return "";
        }

        synchronized(decipher) {
            // Parsing runs inside the lock but outside the try, so parser exceptions propagate
            // unwrapped.
            byte[] bytes = BINARY_FORMAT.parse(encryptedText);
            try {
                byte[] transformedBytes = decipher.doFinal(bytes);
                // Decoding uses the same charset as encrypt, so round trips give back the original
                // text.
                return new String(transformedBytes, CHARSET_NAME);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Same one-character rule as in CipherTools, but flipping with 0x6b.
     */
    private static char[] prepareChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x6b);
        }
        return chars;
    }

    /**
     * Same positional XOR scheme as in CipherTools, with a different set of five masks.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            char ch = chars[i];
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x6;
                    break;
                case 1:
                    mask = 0x5;
                    break;
                case 2:
                    mask = 0x6b;
                    break;
                case 3:
                    mask = 0x7e;
                    break;
                default:
                    mask = 0x6b;
                    break;

            }
            chars[i] = (char) (ch ^ mask);
        }

        return new String(chars).intern();
    }
}
