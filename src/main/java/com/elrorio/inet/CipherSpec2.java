/*
 * Describes a symmetric cipher by algorithm name, JCE transformation string and key size, and
 * builds javax.crypto Cipher instances from it. The constructor derives the base algorithm from
 * the transformation. initCipher uses that base algorithm with the key size to ask a
 * CryptoKeyProvider for a key, and the same provider supplies an IV as long as the cipher's block
 * size. getBlockSize creates a separate Cipher just to read that size.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class CipherSpec2 {
    private static final char SEPARATOR = '/';
    private static final String strings = xorDecode(toXorChars(""));
    private final String algorithm;
    private final String baseAlgorithm;
    private final int keySize;
    private final String transformation;

    public String getAlgorithm() {
        return this.algorithm;
    }

    public String getBaseAlgorithm() {
        return this.baseAlgorithm;
    }

    public int getKeySize() {
        return this.keySize;
    }

    public String getTransformation() {
        return this.transformation;
    }

    public CipherSpec2(String algorithm, String transformation, int keySize) {
        Assert.isValidString(algorithm);
        Assert.isValidString(transformation);
        Assert.greater(keySize, 0L, strings);
        this.algorithm = algorithm;
        this.transformation = transformation;
        this.keySize = keySize;
        // 47 is the character code of '/', the SEPARATOR. For "AES/CBC/PKCS5Padding" the base
        // algorithm becomes "AES"; a transformation without a slash is used whole.
        int indexOf = this.transformation.indexOf(47);
        this.baseAlgorithm = indexOf >= 0 ? this.transformation.substring(0, indexOf) : this.transformation;
    }

    public Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        return Cipher.getInstance(this.transformation);
    }

    /**
     * Converts checked JCE lookup failures into an unchecked IllegalArgumentException with the
     * same message.
     */
    public int getBlockSize() {
        try {
            return getCipher().getBlockSize();
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    // Reverses the per-position XOR applied to the string constants.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key = i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 82 : 12 : 92 : 30 : 76;
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 82);
        }
        return chars;
    }

    public Cipher initCipher(CryptoKeyProvider cryptoKeyProvider, int mode) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
        int count = KeyPairSpec.initCount;
        Cipher cipher = Cipher.getInstance(this.transformation);
        // The IV length follows the cipher's block size, so the Cipher must exist before the IV
        // bytes are generated. The key is requested by base algorithm, not by the full
        // transformation.
        cipher.init(mode, cryptoKeyProvider.createKey(this.baseAlgorithm, this.keySize), new IvParameterSpec(cryptoKeyProvider.generateBytes(cipher.getBlockSize())));
        if (Event.handledCount != 0) {
            KeyPairSpec.initCount = count + 1;
        }
        return cipher;
    }
}
