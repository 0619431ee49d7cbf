package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.SecretKeySpec;

/**
 * Key provider that derives keys from a password and a salt.
 */
public class PasswordSpec implements CryptoKeyProvider {

    private final static String digestAlgorithm =
            decodeString(xorChars(""));// MUST be an algorithm supported by the java.security package
    private final static int BLOCK_SIZE = 16; // number of key bytes produced per digest round

    // error message for bad parameters
    private final static String argumentMessage =
            decodeString(xorChars(""));

    private final static String charsetName =
            decodeString(xorChars(""));

    private final byte[] passwordBytes;
    private final byte[] salt;

    /**
     * Construct a password with salt.
     * @param password the password
     * @param salt the salt bytes, copied on construction
     */
    public PasswordSpec(String password, byte[] salt) {
        Assert.notNull(password);
        Assert.notNull(salt);
        try {
            this.passwordBytes = password.getBytes(charsetName);
            this.salt = (byte[]) salt.clone();
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     *
     * @return password used in construction
     */
    public String getPassword() {
        try {
            return new String(passwordBytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * @return salt used in construction.
     */
    public byte[] getSalt() {
        return (byte[]) salt.clone();
    }

    /**
     * This will generate a key form based on this password object.
     * @param algorithm
     *            name of the key algorithm
     * @param keySizeInBits
     *            size of the key
     * @throws NoSuchAlgorithmException
     *             if the digest algorithm is not available
     */
    public Key createKey(String algorithm, int keySizeInBits) throws NoSuchAlgorithmException {

        Assert.isValidString(algorithm);
        Assert.greater(keySizeInBits, 0L, argumentMessage);

        int size = roundToBlockSize(keySizeInBits);
        byte[] keyBytes = new byte[size];
        MessageDigest shaDigest = MessageDigest.getInstance(digestAlgorithm);

        for (int i = 0; i <= keyBytes.length - BLOCK_SIZE; i += BLOCK_SIZE) {
            shaDigest.update(passwordBytes);
            shaDigest.update(salt);
            byte[] passwordArray = shaDigest.digest();
            System.arraycopy(passwordArray, 0, keyBytes, i, passwordArray.length);
            shaDigest.update(passwordArray, 0, passwordArray.length);
        }

        return new SecretKeySpec(keyBytes, 0, keySizeInBits, algorithm);
    }

    /**
     * @return the salt copied into an array of the given size, padded with zeros
     */
    public byte[] generateBytes(int size) {
        Assert.greater(size, 0L, argumentMessage);

        byte[] bytes = new byte[size];
        int copyLength = Math.min(bytes.length, salt.length);
        System.arraycopy(salt, 0, bytes, 0, copyLength);
        return bytes;
    }

    private int roundToBlockSize(int size) {
        int newSize = size > BLOCK_SIZE ? size : BLOCK_SIZE;
        int modulus;
        if ((modulus = (newSize % BLOCK_SIZE)) != 0) {
            newSize += BLOCK_SIZE - modulus;
        }
        return newSize;
    }

    private static char[] xorChars(String s) {
        char[] arr = s.toCharArray();
        if (arr.length == 1) arr[0] ^= 0x65;
        return arr;
    }

    private static String decodeString(char[] arr) {
        int[] key = getKey();
        for (int i = 0, n = arr.length; n > i; ++i) {
            arr[i] = (char) (arr[i] ^ key[i % key.length]);
        }
        return new String(arr).intern();
    }

    private static int[] getKey() {
        return new int[]{ 89, 90, 84, 98, 101};
    }
}
