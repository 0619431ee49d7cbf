/*
 * Reads an OpenPGP message and exposes its literal data as a plain stream. The constructor can
 * decrypt with a secret key ring and unwraps a compressed packet. It then expects either a literal
 * packet or a one-pass signature list followed by a literal packet. Every read feeds the returned
 * bytes to the one-pass verifier when there is one. close checks the trailing signature and, for
 * integrity-protected encrypted data, the modification code, and only then closes the streams.
 * Verification failures therefore only surface at close, after the data has been consumed.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPMarker;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

class PgpVerifyingInputStream extends InputStream
{
    // Fields
    private final InputStream source;
    private final PGPObjectFactory objectFactory;

    /**
     * Null when nothing is to be verified; the read paths and verifySignature check this first.
     */
    private PGPOnePassSignature verifier;
    private InputStream literalStream;
    /**
     * Set only on the decrypting path; verifyIntegrity reads it at close.
     */
    private PGPPublicKeyEncryptedData encryptedData;


    // Static
    private static final String[] strings = new String[] {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };


    // Constructors
    public PgpVerifyingInputStream(InputStream source, PGPSecretKeyRing decoderKeyRing, char[] password, PGPPublicKeyRing encoderKeyRing) throws IOException
    {
        boolean flag = PgpFactory.verbose;

        Assert.notNull(source);
        this.source = source;

        opened:
        {
            try
            {
                // getDecoderStream accepts both armored and binary input, so callers need not know
                // which form the source uses.
                PGPObjectFactory factory = new PGPObjectFactory(PGPUtil.getDecoderStream(this.source));
                Object object = decryptObject(factory, decoderKeyRing, password);
                // A compressed packet is replaced by its first inner object, and the factory
                // switches to the inner stream, so later packets such as the literal data and the
                // signature list are read from there.
                if (object instanceof PGPCompressedData)
                {
                    factory = new PGPObjectFactory(((PGPCompressedData) object).getDataStream());
                    object = factory.nextObject();
                }
                // Kept so that both the literal packet after a one-pass list and the trailing
                // signature list in verifySignature come from the same stream.
                objectFactory = factory;

                if (object instanceof PGPLiteralData)
                {
                    // A bare literal packet carries no signature, so a caller who supplied a key
                    // ring to verify against is refused.
                    if (encoderKeyRing != null)
                        throw new IOException(strings[3]);

                    verifier = null;
                    literalStream = ((PGPLiteralData) object).getInputStream();
                    if (!flag)
                        break opened;
                }

                if (object instanceof PGPOnePassSignatureList)
                {
                    // Only the first one-pass signature is used, and its key id selects the public
                    // key from encoderKeyRing; without an encoder ring a signed message is still
                    // read but not verified.
                    if (encoderKeyRing != null)
                    {
                        verifier = ((PGPOnePassSignatureList) object).get(0);
                        verifier.initVerify(encoderKeyRing.getPublicKey(verifier.getKeyID()), strings[1]);
                        if (flag)
                            verifier = null;
                    }
                    else
                        verifier = null;

                    // The literal packet must come directly after the one-pass list; any other
                    // object makes the cast fail, and the RuntimeException handler turns that into
                    // an IOException.
                    literalStream = ((PGPLiteralData) objectFactory.nextObject()).getInputStream();
                    if (!flag)
                        break opened;
                }

                // Reached when the first data object is neither literal data nor a one-pass
                // signature list.
                throw new IOException(strings[0]);
            }
            catch (PGPException e)
            {
                throw new IOException(e.getMessage());
            }
            catch (NoSuchProviderException e)
            {
                throw new IOException(e.getMessage());
            }
            catch (RuntimeException e)
            {
                // Cast and null-pointer failures during parsing are reported as an IOException
                // with only the message text.
                throw new IOException(e.getMessage());
            }
        }

        if (Event.handledCount != 0)
            PgpFactory.verbose = !flag;
    }


    // InputStream Overrides
    public int read() throws IOException
    {
        // At end of data, -1 is returned unchanged; updateVerifier ignores it.
        int value = literalStream.read();
        updateVerifier(value);
        return value;
    }

    public int read(byte[] buffer, int offset, int length) throws IOException
    {
        // Only the bytes actually read are hashed: a bytesRead of -1 skips the update, and 0 adds
        // nothing.
        int bytesRead = literalStream.read(buffer, offset, length);
        updateVerifierBuffer(buffer, offset, bytesRead);
        return bytesRead;
    }

    public void close() throws IOException
    {
        // the signature and the integrity check are read before the streams are closed
        try
        {
            verifySignature();
            verifyIntegrity();
        }
        finally
        {
            // Runs even when verification throws, so a failed check still releases the source.
            IOTools.close(literalStream);
            IOTools.close(source);
        }
    }


    // Private
    private Object decryptObject(PGPObjectFactory decoder, PGPSecretKeyRing keyRing, char[] password) throws IOException, PGPException, NoSuchProviderException
    {
        // Without a secret key ring the input is treated as unencrypted, and leading marker
        // packets are skipped.
        if (keyRing == null)
            return nextDataObject(decoder);

        PGPEncryptedDataList encryptedDataList = findEncryptedList(decoder);
        Iterator encryptedObjects = encryptedDataList.getEncryptedDataObjects();
        // Only the first encrypted-data entry is tried, and its key id must match a secret key in
        // the ring.
        encryptedData = (PGPPublicKeyEncryptedData) encryptedObjects.next();

        // The password unlocks that secret key; the same provider string is used for key
        // extraction and for decryption.
        PGPPrivateKey privateKey = keyRing.getSecretKey(encryptedData.getKeyID()).extractPrivateKey(password, strings[1]);
        InputStream decryptedStream = encryptedData.getDataStream(privateKey, strings[1]);
        // Returns the first packet of the decrypted stream, which the constructor then checks for
        // compression.
        return new PGPObjectFactory(decryptedStream).nextObject();
    }

    private Object nextDataObject(PGPObjectFactory decoder) throws IOException
    {
        do
        {
            Object object = decoder.nextObject();
            // Running out of packets before any content is reported as an error, not as an empty
            // stream.
            if (object == null)
                throw new IOException(strings[2]);

            // Marker packets carry no data and are skipped.
            if (!(object instanceof PGPMarker))
                return object;
        }
        while (true);
    }

    private PGPEncryptedDataList findEncryptedList(PGPObjectFactory decoder) throws IOException
    {
        do
        {
            Object object = decoder.nextObject();
            if (object == null)
                throw new IOException(strings[2]);

            // Any packets that come before the encrypted-data list, such as markers, are skipped.
            if (object instanceof PGPEncryptedDataList)
                return (PGPEncryptedDataList) object;
        }
        while (true);
    }

    private void updateVerifier(int value) throws IOException
    {
        // -1 is the end-of-stream result from read(), not a data byte, so it must not be hashed.
        if (value == -1 || verifier == null)
            return;

        try
        {
            verifier.update((byte) value);
        }
        catch (Exception e)
        {
            throw new IOException(e.getMessage());
        }
    }

    private void updateVerifierBuffer(byte[] buffer, int offset, int length) throws IOException
    {
        if (length == -1 || verifier == null)
            return;

        try
        {
            verifier.update(buffer, offset, length);
        }
        catch (Exception e)
        {
            throw new IOException(e.getMessage());
        }
    }

    private void verifySignature() throws IOException
    {
        if (verifier == null)
            return;

        try
        {
            // Expects the literal data to have been read to its end, because the signature list
            // follows it in the factory's stream.
            PGPSignatureList signatureList = (PGPSignatureList) objectFactory.nextObject();
            // Only the first signature is checked, matching the single one-pass verifier.
            if (!verifier.verify(signatureList.get(0)))
                throw new IOException(strings[3]);
        }
        catch (SignatureException e)
        {
            throw new IOException(e.getMessage());
        }
        catch (PGPException e)
        {
            throw new IOException(e.getMessage());
        }
        catch (RuntimeException e)
        {
            throw new IOException(e.getMessage());
        }
    }

    private void verifyIntegrity() throws IOException
    {
        // Unencrypted input, and encrypted data without a modification detection code, skip this
        // check.
        if (encryptedData == null || !encryptedData.isIntegrityProtected())
            return;

        try
        {
            // The integrity code is compared only after the decrypted data has been read through.
            if (!encryptedData.verify())
                throw new IOException(strings[3]);
        }
        catch (PGPException e)
        {
            throw new IOException(e.getMessage());
        }
    }

    private static char[] toXorChars(String name)
    {
        char[] values = name.toCharArray();
        // Only a single-character input is flipped, with 3 here; empty or longer input passes
        // through unchanged.
        if (values.length == 1)
            values[0] ^= 3;
        return values;
    }

    private static String xorDecode(char[] values)
    {
        int idx = 0;
        for (int len = values.length; idx < len; idx++)
        {
            int mask;
            // Masks cycle 59, 43, 127, 19, 3 by index modulo 5; index 6 wraps to 43.
            switch (idx % 5)
            {
                case 0:
                    mask = 59;
                    break;
                case 1:
                    mask = 43;
                    break;
                case 2:
                    mask = 127;
                    break;
                case 3:
                    mask = 19;
                    break;
                default:
                    mask = 3;
                    break;
            }
            values[idx] = (char) (values[idx] ^ mask);
        }
        return new String(values).intern();
    }
}
