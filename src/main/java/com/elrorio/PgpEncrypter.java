/*
 * Encrypts a file, a byte array or a stream to a PGP public key, with an optional signing key and
 * other settings fixed at construction. Each entry point prepares an input and an output and
 * passes them to encryptStreamNamed. That method wraps the output in a PgpEncryptingOutputStream,
 * copies the input into it and closes the wrapper. File input passes its own name on to the
 * wrapper, while byte and stream input use the class's default name.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.buffers.AdaptiveBuffer;
import com.elrorio.util.buffers.BufferInputStream;
import com.elrorio.util.buffers.BufferOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;

class PgpEncrypter implements PgpEncryptionService {

    private final PGPPublicKey publicKey;
    private final int cipherAlgorithm;
    private final PGPPrivateKey signingKey;
    private final int compressionLevel;
    private final int bufferSize;
    private final String archiveName;

    public PgpEncrypter(PGPPublicKey publicKey, int cipherAlgorithm, PGPPrivateKey signingKey, int compressionLevel, int bufferSize, String archiveName) {
        this.publicKey = publicKey;
        this.cipherAlgorithm = cipherAlgorithm;
        this.signingKey = signingKey;
        this.compressionLevel = compressionLevel;
        this.bufferSize = bufferSize;
        // archiveName is checked by Assert.notNull before the field is set.
        Assert.notNull(archiveName);
        this.archiveName = archiveName;
    }


    public void encryptFile(File original, File target, boolean integrityProtection, boolean clearSign, boolean ascii) throws IOException {

        // Both streams start as null so that the finally block can refer to them even if opening
        // the input throws.
        FileInputStream in = null;
        FileOutputStream out = null;

        try {
            in = new FileInputStream(original);
            out = new FileOutputStream(target);
            // The original file's name is passed to the wrapper in place of the default name.
            encryptStreamNamed(in, out, original.getName(), integrityProtection, clearSign, ascii);
        }
        finally {
            IOTools.close(in);
            IOTools.close(out);
        }
    }

    public byte[] encryptBytes(byte[] original, boolean integrityProtection, boolean clearSign, boolean ascii) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(original);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // available() on a ByteArrayInputStream equals the bytes left, so a 10-byte array passes
        // 10 as the size.
        encryptStreamNamed(in, out, defaultName, integrityProtection, clearSign, ascii);
        return out.toByteArray();
    }

    public void encryptStream(InputStream original, OutputStream target, boolean integrityProtection, boolean clearSign, boolean ascii) throws IOException {
        // A plain stream's available() need not equal its full length, so the input is first
        // copied into memory before encryptStreamNamed reads available() from the copy.
        InputStream in = bufferInput(original);
        encryptStreamNamed(in, target, defaultName, integrityProtection, clearSign, ascii);
    }

    protected void encryptStreamNamed(InputStream in, OutputStream out, String fileName, boolean integrityProtection, boolean clearSign, boolean ascii) throws IOException {
        // The size comes from in.available(), and the timestamp is the current time at the moment
        // of the call.
        PgpEncryptingOutputStream wrapper = new PgpEncryptingOutputStream(out, cipherAlgorithm, publicKey, signingKey, compressionLevel, bufferSize, archiveName, fileName,
                in.available(),
                new Date(),
                integrityProtection, clearSign, ascii);
        IOTools.copy(in, wrapper);
        // The wrapper is closed after the copy, so encryptBytes reads out's contents only once the
        // wrapper is closed.
        IOTools.close(wrapper);
    }

    protected InputStream bufferInput(InputStream in) throws IOException {
        // reads the whole input into memory
        AdaptiveBuffer buf = new AdaptiveBuffer(1 << 20);
        // The buffer is created with 1 << 20, that is 1,048,576; the copy drains the input to its
        // end before a stream over the same buffer is returned.
        IOTools.copy(in, new BufferOutputStream(buf));
        return new BufferInputStream(buf);
    }

    /**
     * Name used for byte-array and stream input, built at class load through prepare then decode.
     */
    private static final String defaultName = decode(prepare(""));

    private static char[] prepare(String message) {
        char[] toEncode = message.toCharArray();
        if (toEncode.length == 1) {
            toEncode[0] ^= '4';
        }
        return toEncode;
    }

    /**
     * XORs each character in place with one of five keys chosen by position modulo 5, then interns
     * the result.
     */
    private static String decode(char[] encoded) {
        for (int i = 0; i < encoded.length; i++) {
            int xorValue;
            switch (i % 5) {
                case 0:
                    xorValue = '\t';
                    break;
                case 1:
                    xorValue = '\026';
                    break;
                case 2:
                    xorValue = '\022';
                    break;
                case 3:
                    xorValue = '|';
                    break;
                default:
                    xorValue = '4';
                    break;
            }
            encoded[i] ^= xorValue;
        }
        return new String(encoded).intern();
    }
}
