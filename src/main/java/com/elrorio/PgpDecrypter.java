/*
 * Decrypts PGP data from a file, a byte array or a stream, using the secret key ring and
 * passphrase it was built with and the public key ring passed on to PgpVerifyingInputStream. The
 * file and byte methods only set up streams and delegate to decryptStream. decryptStream wraps the
 * input and copies all of it to the output.
 */
package com.elrorio;

import com.elrorio.util.IOTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

class PgpDecrypter implements PgpDecryptionService {

    private final PGPSecretKeyRing secretKeyRing;
    private final char[] passphrase;
    private final PGPPublicKeyRing publicKeyRing;

    public PgpDecrypter(PGPSecretKeyRing secretKeyRing, char[] passphrase, PGPPublicKeyRing publicKeyRing) {
        this.secretKeyRing = secretKeyRing;
        this.passphrase = passphrase;
        this.publicKeyRing = publicKeyRing;
    }


    public void decryptFile(File encrypted, File target) throws IOException {

        // Both streams start as null so that the finally block can refer to them even if opening
        // the input throws.
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(encrypted);
            out = new FileOutputStream(target);
            decryptStream(in, out);
        }
        finally {
            IOTools.close(in);
            IOTools.close(out);
        }
    }

    public byte[] decryptBytes(byte[] encrypted) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(encrypted);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        decryptStream(in, out);
        return out.toByteArray();
    }

    public void decryptStream(InputStream in, OutputStream out) throws IOException {
        PgpVerifyingInputStream wrapper = new PgpVerifyingInputStream(in, secretKeyRing, passphrase, publicKeyRing);
        IOTools.copy(wrapper, out);
        // Only the wrapper is closed here; the caller's output stays open, and decryptBytes reads
        // its buffer afterwards.
        wrapper.close();
    }
}
