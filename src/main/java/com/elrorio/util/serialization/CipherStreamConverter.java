package com.elrorio.util.serialization;

import com.elrorio.util.crypto.CipherTools;
import com.elrorio.util.crypto.CipherTools$CreationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

/**
 * Encrypts what is written to a stream and decrypts what is read from one, with a fresh cipher for
 * each stream. A key given as a password is derived when the first stream is converted.
 */
public class CipherStreamConverter {

    private static final String BLOWFISH = "Blowfish/CBC/PKCS5Padding";
    private static final int BLOWFISH_KEY_LENGTH = 16;
    private static final int BLOWFISH_BLOCK_SIZE = 8;

    private final String algorithm;
    private final char[] password;
    private byte[] key;
    private final byte[] iv;

    public static CipherStreamConverter createBlowfishConverter(char[] password) {
        return new CipherStreamConverter(BLOWFISH, password, null, new byte[BLOWFISH_BLOCK_SIZE]);
    }

    public static CipherStreamConverter createBlowfishConverter(byte[] key, byte[] iv) {
        return new CipherStreamConverter(BLOWFISH, null, key, iv);
    }

    private CipherStreamConverter(String algorithm, char[] password, byte[] key, byte[] iv) {
        this.algorithm = algorithm;
        this.password = password;
        this.key = key;
        this.iv = iv;
    }

    public InputStream convert(InputStream in) throws IOException {
        return new CipherInputStream(in, createCipher(Cipher.DECRYPT_MODE));
    }

    public OutputStream convert(OutputStream out) throws IOException {
        return new CipherOutputStream(out, createCipher(Cipher.ENCRYPT_MODE));
    }

    private synchronized Cipher createCipher(int mode) throws IOException {
        try {
            if (key == null)
                key = CipherTools.password2Key(password, BLOWFISH_KEY_LENGTH);
            return CipherTools.createCipher(algorithm, mode, key, iv, null);
        } catch (CipherTools$CreationException e) {
            throw (IOException) new IOException(e.getMessage()).initCause(e);
        }
    }
}
