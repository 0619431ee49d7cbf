/*
 * Checks a detached OpenPGP signature against data using public keys from one key ring. verify
 * first parses the signature with getSignature, which also binds the matching public key. It then
 * streams every data byte into the signature and asks it to verify. A mismatch and any parse or
 * lookup failure all leave verify as an IOException, so a normal return means the signature
 * matched.
 */
package com.elrorio;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

class PgpVerifier implements PgpKeyRing {

    private final static String[] messages;

    static {
        // Both messages are fixed at class load: the first is the provider name used for
        // verification, and the second is the text of the mismatch exception.
        messages = new String[] { decode(prepare("")),
                decode(prepare("")) };
    }

    private final PGPPublicKeyRing keyRing;

    public PgpVerifier(PGPPublicKeyRing keyRing) {
        Assert.notNull(keyRing);
        this.keyRing = keyRing;
    }

    public void verify(InputStream data, byte[] signature) throws IOException {
        try {
            PGPSignature sig = getSignature(signature);
            int ch;
            while ((ch = data.read()) >= 0) {
                sig.update((byte) ch);
            }
            if (!sig.verify()) {
                throw new IOException(messages[1]);
            }
        }
        catch (Exception ex) {
            // The mismatch IOException thrown above is also caught here and rethrown with the same
            // message.
            throw new IOException(ex.getMessage());
        }
    }

    public void verify(byte[] data, byte[] signature) throws IOException {
        ByteArrayInputStream instream = new ByteArrayInputStream(data);
        verify(instream, signature);
    }

    protected PGPSignature getSignature(byte[] data)
            throws Exception {
        // getDecoderStream accepts the signature either ASCII-armored or binary, which covers both
        // output forms of PgpSigner.
        PGPObjectFactory pgpFactory = new PGPObjectFactory(PGPUtil.getDecoderStream(new ByteArrayInputStream(
                data)));
        Object o = pgpFactory.nextObject();
        PGPSignatureList signatures = null;
        // A signature list inside compressed data is unpacked first. Any other first object is
        // cast directly, so input that is not a signature list fails with a ClassCastException.
        if (o instanceof PGPCompressedData) {
            PGPCompressedData c1 = (PGPCompressedData) o;
            pgpFactory = new PGPObjectFactory(c1.getDataStream());
            signatures = (PGPSignatureList) pgpFactory.nextObject();
        }
        else {
            signatures = (PGPSignatureList) o;
        }
        // Only the first signature is checked, and its key ID selects the public key from the
        // ring.
        PGPSignature sig = signatures.get(0);
        sig.initVerify(keyRing.getPublicKey(sig.getKeyID()), messages[0]);
        return sig;
    }

    private static char[] prepare(String p) {
        char a[] = p.toCharArray();
        if (a.length == 1)
            a[0] = (char) (a[0] ^ 22);
        return a;
    }

    // Restores an obfuscated string constant
    private static String decode(char a[]) {
        for (int i = 0, j = a.length; i < j; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 22;
                    break;
            }
            a[i] = (char) (a[i] ^ key);
        }
        return (new String(a)).intern();
    }

}
