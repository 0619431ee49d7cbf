package com.elrorio;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts single 64-bit blocks with Blowfish under a given key.
 */
public class BlockCipher {

    private static final String ALGORITHM = "Blowfish";

    private final Cipher encrypter;
    private final Cipher decrypter;

    /**
     * @throws IllegalArgumentException if the key is not one Blowfish takes (4 to 56 bytes)
     */
    public BlockCipher(byte[] key) {
        try {
            SecretKeySpec spec = new SecretKeySpec(key, ALGORITHM);
            encrypter = Cipher.getInstance(ALGORITHM + "/ECB/NoPadding");
            encrypter.init(Cipher.ENCRYPT_MODE, spec);
            decrypter = Cipher.getInstance(ALGORITHM + "/ECB/NoPadding");
            decrypter.init(Cipher.DECRYPT_MODE, spec);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public int getBlockSize() {
        return encrypter.getBlockSize();
    }

    public void encryptBlock(byte[] in, int inOffset, byte[] out, int outOffset) {
        process(encrypter, in, inOffset, out, outOffset);
    }

    public void decryptBlock(byte[] in, int inOffset, byte[] out, int outOffset) {
        process(decrypter, in, inOffset, out, outOffset);
    }

    private void process(Cipher cipher, byte[] in, int inOffset, byte[] out, int outOffset) {
        try {
            cipher.doFinal(in, inOffset, cipher.getBlockSize(), out, outOffset);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
