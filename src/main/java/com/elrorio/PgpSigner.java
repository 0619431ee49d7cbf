/*
 * Produces a detached OpenPGP signature over a byte stream with one fixed private key. transform
 * builds a generator with createGenerator, pushes every input byte through feedGenerator, then
 * serialises the finished signature with encodeSignature. These three protected steps must run in
 * that order on the same generator. Each call creates a fresh generator, so one instance can sign
 * many inputs in turn.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.BCPGOutputStream;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;

class PgpSigner implements ByteTransform {

    private final static String provider;

    static {
        provider = decode(prepare(""));
    }

    private final int keyAlgorithm;
    private final int hashAlgorithm;
    private final PGPPrivateKey signingKey;
    private final String signerUserId;

    /**
     * The key must be non-null. keyAlgo and hashAlgo are numeric OpenPGP algorithm IDs passed
     * straight to the generator, and signerUserId may be null to leave out the user-ID subpacket.
     */
    public PgpSigner(PGPPrivateKey key, int keyAlgo, int hashAlgo,
                     String signerUserId) {
        Assert.notNull(key);
        signingKey = key;
        keyAlgorithm = keyAlgo;
        hashAlgorithm = hashAlgo;
        this.signerUserId = signerUserId;
    }

    /**
     * compress does not compress anything: when true the signature comes out ASCII-armored,
     * otherwise as raw binary packets. Any failure, including checked crypto exceptions, is
     * rethrown as an IOException with no message and no cause.
     */
    public byte[] transform(InputStream data, boolean compress) throws IOException {
        try {
            PGPSignatureGenerator generator = createGenerator();
            feedGenerator(data, generator);
            return encodeSignature(generator, compress);
        }
        catch (Exception e) {
            throw new IOException();
        }
    }

    public byte[] transform(byte[] data, boolean compress) throws IOException {
        ByteArrayInputStream instream = new ByteArrayInputStream(data);
        return transform(instream, compress);
    }

    protected PGPSignatureGenerator createGenerator()
            throws NoSuchAlgorithmException, NoSuchProviderException,
            PGPException {
        // provider is the provider name fixed when the class loads.
        PGPSignatureGenerator generator = new PGPSignatureGenerator(
                keyAlgorithm, hashAlgorithm, provider);
        // BINARY_DOCUMENT hashes the bytes exactly as given, with no line-ending normalisation.
        generator.initSign(PGPSignature.BINARY_DOCUMENT, signingKey);
        if (signerUserId != null) {
            PGPSignatureSubpacketGenerator subpacketGenerator = new PGPSignatureSubpacketGenerator();
            // The subpacket is non-critical and goes into the hashed area, so the signature covers
            // the user ID.
            subpacketGenerator.setSignerUserID(false, signerUserId);
            generator.setHashedSubpackets(subpacketGenerator.generate());
        }
        return generator;
    }

    protected void feedGenerator(InputStream data, PGPSignatureGenerator gen)
            throws IOException, SignatureException {
        int ch;
        // read() returns one unsigned byte from 0 to 255, or -1 at end of stream; the cast
        // restores the signed byte, so 255 becomes -1.
        while ((ch = data.read()) != -1) {
            gen.update((byte) ch);
        }
    }

    protected byte[] encodeSignature(PGPSignatureGenerator gen,
                                     boolean compress) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BCPGOutputStream bout = new BCPGOutputStream(compress ? new ArmoredOutputStream(
                baos) : baos);
        gen.generate().encode(bout);
        // The stream is closed before the bytes are copied so that, in armored mode, the closing
        // armor lines are already in baos.
        IOTools.close(bout);
        return baos.toByteArray();
    }

    private static char[] prepare(String p) {
        char a[] = p.toCharArray();
        if (a.length == 1)
            a[0] = (char) (a[0] ^ 69);
        return a;
    }

    // Restores an obfuscated string constant
    private static String decode(char a[]) {
        for (int i = 0, j = a.length; i < j; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 69;
                    break;
            }
            a[i] = (char) (a[i] ^ key);
        }
        return (new String(a)).intern();
    }

}
