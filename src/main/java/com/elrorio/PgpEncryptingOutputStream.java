/*
 * Produces an OpenPGP message from the bytes written to it. Data enters a binary literal-data
 * packet nested inside a compressed-data packet, with a one-pass signature header before it when a
 * signer key is given. The whole compressed result is held in an AdaptiveBuffer. Only on close is
 * that result encrypted to the public key, when one is given, and copied to the sink, optionally
 * armored. Each write updates the signature with the same bytes that enter the literal packet, and
 * nothing reaches the sink until close is called.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.buffers.AdaptiveBuffer;
import com.elrorio.util.buffers.Buffer;
import com.elrorio.util.buffers.BufferInputStream;
import com.elrorio.util.buffers.BufferOutputStream;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Date;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;

class PgpEncryptingOutputStream extends OutputStream
{
    // Constants
    private static final int BUFFER_SIZE = 1024;

    // Fields
    private final OutputStream sink;
    /**
     * Either an armor wrapper around sink or sink itself; the final packets are copied here.
     */
    private final OutputStream output;
    /**
     * Null when no encryption key is given; flushEncrypted then copies the buffered packets
     * without an encryption layer.
     */
    private final PGPEncryptedDataGenerator encryptedGenerator;

    /**
     * Holds the complete compressed message until close, because the encrypted packet is opened
     * with its exact byte count.
     */
    private final Buffer buffer;

    /**
     * Writes into buffer; both the one-pass signature header and the literal packet are encoded
     * into it.
     */
    private final OutputStream compressedOut;
    /**
     * Null when no signer key is given; every signature step checks for this and does nothing.
     */
    private final PGPSignatureGenerator signatureGenerator;
    private final OutputStream literalOut;


    // Static
    private static final String provider = xorDecode(toXorChars(""));


    // Constructors
    public PgpEncryptingOutputStream(OutputStream sink, int encryptionAlgorithm, PGPPublicKey encrypter, PGPPrivateKey signerPrivateKey, int signerAlgorithm, int hashAlgorithm, String signerName,
                                     String fileName, long length, Date lastModifiedTime, boolean integrityCheck, boolean compress, boolean armor) throws IOException
    {
        boolean flag = PgpFactory.verbose;

        Assert.notNull(sink);
        this.sink = sink;
        this.output = armor ? new ArmoredOutputStream(this.sink) : this.sink;
        encryptedGenerator = createEncryptedGenerator(encryptionAlgorithm, encrypter, integrityCheck);

        // buffer must exist before openCompression, and compressedOut must exist before
        // createSignatureGenerator, which encodes the one-pass header into it, so these three
        // lines must keep this order.
        buffer = new AdaptiveBuffer(BUFFER_SIZE);
        compressedOut = openCompression(compress);
        signatureGenerator = createSignatureGenerator(signerPrivateKey, signerAlgorithm, hashAlgorithm, signerName);

        PGPLiteralDataGenerator literalGenerator = new PGPLiteralDataGenerator();
        // 'b' marks binary literal data; the given file name, length and time go into the literal
        // header. Opening it after the one-pass header places the literal packet behind that
        // header.
        literalOut = literalGenerator.open(compressedOut, 'b', fileName, length, lastModifiedTime);

        // Only when PgpFactory.verbose was set at entry is the shared Event.handledCount
        // incremented; PgpVerifyingInputStream reads that counter.
        if(flag)
            Event.handledCount += 1;
    }


    // OuputStream Overrides
    public void write(int value) throws IOException
    {
        // The literal packet and the signature see the same bytes in the same order, so the
        // signature covers exactly the payload.
        literalOut.write(value);
        updateSignature(value);
    }

    public void write(byte[] buffer, int offset, int length) throws IOException
    {
        literalOut.write(buffer, offset, length);
        updateSignatureBuffer(buffer, offset, length);
    }

    public void close() throws IOException
    {
        // Signing and closing the inner packets come first, since the buffer only holds the
        // complete message once compressedOut is closed.
        finishStream();
        try
        {
            flushEncrypted();
        }
        finally
        {
            // Runs even when flushing fails; output is closed before sink so an armor wrapper can
            // still write its footer to it.
            IOTools.close(output);
            IOTools.close(sink);
            buffer.close();
        }
    }


    // Private
    private PGPEncryptedDataGenerator createEncryptedGenerator(int encryptionAlgorithm, PGPPublicKey encrypter, boolean integrityCheck) throws IOException
    {
        // No public key means no encryption layer.
        if (encrypter == null)
            return null;

        try
        {
            // integrityCheck decides whether the encrypted packet carries a modification detection
            // code; session randomness comes from a fresh SecureRandom.
            PGPEncryptedDataGenerator encryptedGenerator = new PGPEncryptedDataGenerator(encryptionAlgorithm, integrityCheck, new SecureRandom(), provider);
            encryptedGenerator.addMethod(encrypter);
            return encryptedGenerator;
        }
        catch (Exception e)
        {
            // Any failure, such as an unknown algorithm or provider, becomes an IOException
            // carrying only the message text.
            throw new IOException(e.getMessage());
        }
    }

    private OutputStream openCompression(boolean compress) throws IOException
    {
        BufferOutputStream out = new BufferOutputStream(buffer);
        // Without compress, a compressed-data packet is still written, marked UNCOMPRESSED, so the
        // packet layout is the same either way.
        PGPCompressedDataGenerator compressionGenerator = new PGPCompressedDataGenerator(compress ? CompressionAlgorithmTags.ZIP : CompressionAlgorithmTags.UNCOMPRESSED);
        return compressionGenerator.open(out);
    }

    private PGPSignatureGenerator createSignatureGenerator(PGPPrivateKey signerPrivateKey, int signerAlgorithm, int hashAlgorithm, String signerName) throws IOException
    {
        if (signerPrivateKey == null)
            return null;

        try
        {
            PGPSignatureGenerator signatureGenerator = new PGPSignatureGenerator(signerAlgorithm, hashAlgorithm, provider);
            // BINARY_DOCUMENT signs the raw bytes without any line-ending conversion.
            signatureGenerator.initSign(PGPSignature.BINARY_DOCUMENT, signerPrivateKey);

            if (signerName != null)
            {
                PGPSignatureSubpacketGenerator subpacketGenerator = new PGPSignatureSubpacketGenerator();
                // The signer user ID goes in as a non-critical subpacket in the hashed area, so it
                // is covered by the signature.
                subpacketGenerator.setSignerUserID(false, signerName);
                signatureGenerator.setHashedSubpackets(subpacketGenerator.generate());
            }

            // The one-pass header, with its nested flag false, must precede the literal packet, so
            // it is written here during construction.
            signatureGenerator.generateOnePassVersion(false).encode(compressedOut);
            return signatureGenerator;
        }
        catch (Exception e)
        {
            throw new IOException(e.getMessage());
        }
    }

    private void updateSignature(int value) throws IOException
    {
        if (signatureGenerator == null)
            return;

        try
        {
            signatureGenerator.update((byte) value);
        }
        catch (Exception e)
        {
            throw new IOException(e.getMessage());
        }
    }

    private void updateSignatureBuffer(byte[] buffer, int offset, int length) throws IOException
    {
        if (signatureGenerator == null)
            return;

        try
        {
            signatureGenerator.update(buffer, offset, length);
        }
        catch (Exception e)
        {
            throw new IOException(e.getMessage());
        }
    }

    private void finishStream() throws IOException
    {
        try
        {
            writeSignature();
        }
        finally
        {
            // Both inner streams close even if signing fails, literal first so its packet ends
            // before the compression packet that wraps it.
            IOTools.close(literalOut);
            IOTools.close(compressedOut);
        }
    }

    private void writeSignature() throws IOException
    {
        if (signatureGenerator == null)
            return;

        try
        {
            signatureGenerator.generate().encode(literalOut);
        }
        catch (Exception e)
        {
            throw new IOException(e.getMessage());
        }
    }

    private void flushEncrypted() throws IOException
    {
        InputStream input = null;
        OutputStream encoderOut = null;

        try
        {
            // Reads the buffered compressed message back; available() gives its full length, which
            // the encrypted packet needs before any data is written.
            input = new BufferInputStream(buffer);
            encoderOut = encryptedGenerator != null ? encryptedGenerator.open(output, input.available()) : output;
            // Copies the entire buffered message into either the encrypting stream or output
            // directly.
            IOTools.copy(input, encoderOut);
        }
        catch (PGPException e)
        {
            throw new IOException(e.getMessage());
        }
        finally
        {
            IOTools.close(input);
            IOTools.close(encoderOut);
        }
    }

    private static char[] toXorChars(String name)
    {
        char[] values = name.toCharArray();
        // Only a single-character input is flipped, with 85 here; empty or longer input passes
        // through unchanged.
        if (values.length == 1)
            values[0] ^= 85;
        return values;
    }

    private static String xorDecode(char[] values)
    {
        int idx = 0;
        for (int len = values.length; idx < len; idx++)
        {
            int mask;
            // Masks cycle 118, 26, 114, 93, 85 by index modulo 5; index 3 takes 93.
            switch (idx % 5)
            {
                case 0:
                    mask = 118;
                    break;
                case 1:
                    mask = 26;
                    break;
                case 2:
                    mask = 114;
                    break;
                case 3:
                    mask = 93;
                    break;
                default:
                    mask = 85;
                    break;
            }
            values[idx] = (char) (values[idx] ^ mask);
        }
        return new String(values).intern();
    }
}
