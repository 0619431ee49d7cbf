package com.elrorio;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

/**
 * Encrypts and decrypts short texts with the keys of {@link RsaKeyGenerator}: the text's UTF-8
 * bytes, read as one number, raised to the key's exponent modulo the key's modulus.
 */
public class RsaCipher {

    private static final String CHARSET = "UTF-8";

    /**
     * @return the encrypted text, a decimal number
     */
    public String encrypt(String plainText, Location publicKey)
            throws ValidationException, UnsupportedEncodingException {
        BigInteger[] key = parse(publicKey.getKeyString());
        BigInteger message = new BigInteger(1, plainText.getBytes(CHARSET));
        if (message.compareTo(key[1]) >= 0) {
            throw new ValidationException(plainText);
        }
        return message.modPow(key[0], key[1]).toString();
    }

    public String decrypt(String cipherText, Resource2 privateKey)
            throws ValidationException, UnsupportedEncodingException {
        BigInteger[] key = parse(privateKey.getKeyString());
        byte[] bytes = new BigInteger(cipherText).modPow(key[0], key[1]).toByteArray();
        int start = bytes.length > 1 && bytes[0] == 0 ? 1 : 0;
        return new String(bytes, start, bytes.length - start, CHARSET);
    }

    // the leading digits are the exponent and the trailing ones the modulus
    private static BigInteger[] parse(String keyString) throws ValidationException {
        int end = 0;
        while (end < keyString.length() && Character.isDigit(keyString.charAt(end))) {
            end++;
        }
        int start = keyString.length();
        while (start > end && Character.isDigit(keyString.charAt(start - 1))) {
            start--;
        }
        if (end == 0 || start == end) {
            throw new ValidationException(keyString);
        }
        return new BigInteger[] {new BigInteger(keyString.substring(0, end)),
                new BigInteger(keyString.substring(start))};
    }
}
