/*
 * Immutable named value that holds an algorithm name, an IV and a byte block. The block is
 * ciphertext unless the algorithm equals NONE, ignoring case, in which case it is plaintext.
 * decrypt and encrypt never change the instance; each builds a new one through CipherRegistry and
 * CryptoKeyProvider and keeps the name, value and IV. The byte arrays are cloned on construction
 * and in every getter, so callers cannot alter the internal state.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public class EncryptedValue {

    /**
     * Algorithm marker for unencrypted content; isEncrypted compares against it ignoring case.
     */
    public static final String NONE;

    private final String name;
    private final String value;
    private final String algorithm;
    private final byte[] iv;
    private final byte[] cipherText;

    static {
        NONE = decodeString(toDecodeChars(""));
        strings = new String[] {
                decodeString(toDecodeChars("")),
                decodeString(toDecodeChars("")),
                decodeString(toDecodeChars(""))
        };
    }

    /**
     * Name and algorithm must pass isValidString, and value, iv and cipherText must be non-null,
     * or Assert rejects the call.
     */
    public EncryptedValue(String name, String value, String algorithm, byte[] iv, byte[] cipherText) {
        Assert.isValidString(name);
        Assert.notNull(value);
        Assert.isValidString(algorithm);
        Assert.notNull(iv);
        Assert.notNull(cipherText);
        this.name = name;
        this.value = value;
        this.algorithm = algorithm;
        this.iv = (byte[]) (byte[]) iv.clone();
        this.cipherText = (byte[]) (byte[]) cipherText.clone();
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isEncrypted() {
        return !algorithm.equalsIgnoreCase(NONE);
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public byte[] getIv() {
        return (byte[]) (byte[]) iv.clone();
    }

    public byte[] getCipherText() {
        return (byte[]) (byte[]) cipherText.clone();
    }

    public EncryptedValue decrypt(CipherRegistry cipherRegistry, CryptoKeyProvider cryptoKeyProvider) throws ProtocolException2 {
        Assert.notNull(cipherRegistry);
        Assert.notNull(cryptoKeyProvider);

        // An unencrypted value is returned unchanged, so a second decrypt is a no-op.
        if (!isEncrypted()) {
            return this;
        }

        try {
            byte[] plainText = cipherRegistry.createDecryptCipher(algorithm, cryptoKeyProvider).doFinal(cipherText);
            // The result keeps the plaintext in the cipherText slot and has algorithm NONE, so its
            // isEncrypted returns false.
            return new EncryptedValue(name, value, NONE, iv, plainText);
        } catch (Exception e) {
            // Any exception from creating the cipher or from doFinal becomes a ProtocolException2
            // that carries only the message text.
            throw new ProtocolException2(e.getMessage());
        }
    }

    /**
     * Encrypts whatever bytes are in the cipherText slot and does not consult the current
     * algorithm, so the input is expected to be a plaintext value, such as one returned by
     * decrypt.
     */
    public EncryptedValue encrypt(String algorithm, CipherRegistry cipherRegistry, CryptoKeyProvider cryptoKeyProvider) throws ProtocolException2 {
        Assert.isValidString(algorithm);
        Assert.notNull(cipherRegistry);
        Assert.notNull(cryptoKeyProvider);

        try {
            byte[] encryptedCipherText = cipherRegistry.createEncryptCipher(algorithm, cryptoKeyProvider).doFinal(cipherText);
            return new EncryptedValue(name, value, algorithm, iv, encryptedCipherText);
        } catch (Exception e) {
            throw new ProtocolException2(e.getMessage());
        }
    }

    public String toString() {
        // Prints the name and a state label chosen by isEncrypted; the value, IV and bytes are not
        // printed.
        return new StringBuffer().append(name).append(strings[1]).
                append(isEncrypted() ? strings[0] : strings[2]).toString();
    }

    /**
     * Copies the characters; a one-character input is also XOR-ed with a fixed key.
     */
    private static char[] toDecodeChars(String value) {
        char[] chars = value.toCharArray();
        int zero = 0;
        if (chars.length == 1) {
            chars[zero] ^= 0x13;
        }
        return chars;
    }

    /**
     * XORs each character of a copy with one of five keys picked by its index modulo 5 and interns
     * the result.
     */
    private static String decodeString(char[] decoded) {
        decoded = new String((char[]) decoded).toCharArray();
        int length = ((char[]) decoded).length;
        int i = 0x0;
        while (length > i) {
            switch (i % (3 + 0x2)) {
                default:
                    decoded[i] = (char) (decoded[i] ^ 19);
                    break;
                case 0x0:
                    decoded[i] = (char) (decoded[i] ^ 87);
                    break;
                case 0x1:
                    decoded[i] = (char) (decoded[i] ^ 99);
                    break;
                case 0x2:
                    decoded[i] = (char) (decoded[i] ^ 59);
                    break;
                case 0x3:
                    decoded[i] = (char) (decoded[i] ^ 15);
                    break;
            }
            length = ((char[]) decoded).length;
            ++i;
        }
        return new String((char[]) decoded).intern();
    }

    private static final String[] strings;
}
