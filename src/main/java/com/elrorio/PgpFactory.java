/*
 * Builds PGP encrypters, decrypters, signers and verifying key rings, converting JCE keys and
 * keystore records into Bouncy Castle PGP key objects where needed. The two algorithm numbers
 * given at construction, 3 and 2 by default, go to each PgpEncrypter, and the second also goes to
 * each PgpSigner. toPgpPublicKey and toPgpPrivateKey share algorithmId to map a JCE algorithm name
 * to a PGP constant. Each private key takes its key ID from the matching public key, so the public
 * side is converted first. The methods that convert JCE keys rethrow any failure as
 * IllegalStateException.
 */
package com.elrorio;

import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.util.Date;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class PgpFactory implements PgpProvider {

    private final int primaryAlgorithm;
    private final int secondaryAlgorithm;

    static {
        // Registers Bouncy Castle as a JCE security provider once, when the class loads, before
        // any key conversion can run.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Public static flag; nothing in this class reads it.
     */
    public static boolean verbose = false;

    public PgpFactory(int primaryAlgorithm, int secondaryAlgorithm) {
        this.primaryAlgorithm = primaryAlgorithm;
        this.secondaryAlgorithm = secondaryAlgorithm;
    }

    public PgpFactory() {
        this(3, 2);
    }

    public PgpEncryptionService createEncrypterFromRecords(PublicKeyRecord publicKeyRecord, KeyPairRecord signingKeyPairRecord, String archiveName) {
        try {
            // A null record yields a null encryption key; the key is converted for encryption use,
            // so an ElGamal key maps to the encrypt-only constant.
            PGPPublicKey pgpPublicKey = publicKeyRecord != null ? toPgpPublicKey(publicKeyRecord.getKey(), publicKeyRecord.getCreationDate(), true) : null;
            PGPPrivateKey pgpSigningKey = null;
            // Stays 0 as the value passed to PgpEncrypter when there is no signing record.
            int algorithm = 0;
            if (signingKeyPairRecord != null) {
                // The signing public key is built only to supply the key ID that the PGPPrivateKey
                // needs.
                PGPPublicKey pgpSigningPublicKey = toPgpPublicKey(signingKeyPairRecord.getPublic(), signingKeyPairRecord.getCreationDate(), false);
                pgpSigningKey = toPgpPrivateKey(signingKeyPairRecord.getPrivate(), pgpSigningPublicKey.getKeyID());
                algorithm = algorithmId(signingKeyPairRecord.getPrivate().getAlgorithm(), false);
            }
            return new PgpEncrypter(pgpPublicKey, primaryAlgorithm, pgpSigningKey, algorithm, secondaryAlgorithm, archiveName);
        } catch (Exception e) {
            // The new exception carries only the message text, not the original exception as its
            // cause.
            throw new IllegalStateException(e.getMessage());
        }
    }

    public PgpEncryptionService createEncrypterFromKeys(PGPPublicKey publicKey, PGPPrivateKey signingKey, String archiveName) {
        // With no signing key, 0 is passed, matching the record-based path.
        return new PgpEncrypter(publicKey, primaryAlgorithm, signingKey, signingKey != null ? algorithmId(signingKey.getKey().getAlgorithm(), false) : 0, secondaryAlgorithm, archiveName);
    }

    public PgpDecryptionService createDecrypterFromKeys(PrivateKey decryptionKey, PublicKey signingKey) {
        // Decryption from JCE keys is not offered; createDecrypter with PGP key rings is the
        // working path.
        throw new UnsupportedOperationException();
    }

    public PgpDecryptionService createDecrypter(PGPSecretKeyRing secretKeyRing, char[] passphrase, PGPPublicKeyRing signingPublicKeyRing) {
        return new PgpDecrypter(secretKeyRing, passphrase, signingPublicKeyRing);
    }

    public ByteTransform createSigner(KeyPairRecord keyPairRecord) {
        try {
            PGPPublicKey publicKey = toPgpPublicKey(keyPairRecord.getPublic(), keyPairRecord.getCreationDate(), false);
            PGPPrivateKey privateKey = toPgpPrivateKey(keyPairRecord.getPrivate(), publicKey.getKeyID());
            int algorithm = algorithmId(keyPairRecord.getPrivate().getAlgorithm(), false);
            // The signer id is an empty string here, while createSignerFromKey takes it from the
            // caller.
            return new PgpSigner(privateKey, algorithm, secondaryAlgorithm, "");
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public ByteTransform createSignerFromKey(PGPPrivateKey signingKey, String signerId) {
        return new PgpSigner(signingKey, algorithmId(signingKey.getKey().getAlgorithm(), false), secondaryAlgorithm, signerId);
    }


    public PgpKeyRing createKeyRing(PublicKey signingPublicKey) {
        try {
            // The creation time is the current time, so the encoded key, and with it the OpenPGP
            // key ID, depends on the moment of the call.
            PGPPublicKey publicKey = toPgpPublicKey(signingPublicKey, new Date(), false);
            // The key is round-tripped through its encoded bytes to form a one-key public ring for
            // PgpVerifier.
            return new PgpVerifier(new PGPPublicKeyRing(publicKey.getEncoded()));
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public PgpKeyRing createKeyRingFromRing(PGPPublicKeyRing signingPublicKeyRing) {
        return new PgpVerifier(signingPublicKeyRing);
    }


    private PGPPublicKey toPgpPublicKey(PublicKey jcePublicKey, Date creationTime, boolean appropriateForEncryption) throws PGPException, NoSuchProviderException {
        // Returns null for a null key; otherwise the algorithm comes from algorithmId, and the
        // user id argument is messages[4].
        return jcePublicKey != null ? new PGPPublicKey(algorithmId(jcePublicKey.getAlgorithm(), appropriateForEncryption), jcePublicKey,
                creationTime,
                PgpFactory.messages[4]) : null;
    }

    private PGPPrivateKey toPgpPrivateKey(PrivateKey jcePrivateKey, long pgpID) {
        return jcePrivateKey != null ? new PGPPrivateKey(jcePrivateKey, pgpID) : null;
    }

    /**
     * Compares the JCE name, ignoring case, with messages entries 0, 2 and 3, returning the RSA,
     * DSA or ElGamal constant in turn. Only the ElGamal match looks at asEncryptionId, choosing
     * the encrypt-only constant when it is true. An unmatched name throws IllegalArgumentException
     * with messages[1] prefixed to the name.
     */
    private int algorithmId(String jceAlgorithmId, boolean asEncryptionId) {
        if (jceAlgorithmId.equalsIgnoreCase(PgpFactory.messages[0])) {
            return PGPPublicKey.RSA_GENERAL;
        }

        if (jceAlgorithmId.equalsIgnoreCase(PgpFactory.messages[2])) {
           return PGPPublicKey.DSA;
        }

        if (jceAlgorithmId.equalsIgnoreCase(PgpFactory.messages[3])) {
            return asEncryptionId ? PGPPublicKey.ELGAMAL_ENCRYPT : PGPPublicKey.ELGAMAL_GENERAL;
        }

          throw new IllegalArgumentException(PgpFactory.messages[1] + jceAlgorithmId);
    }

   /**
    * Built at class load through prepare then decode; entries 0, 2 and 3 are matched by
    * algorithmId, 1 prefixes its error, and 4 goes into each new PGPPublicKey.
    */
   private static final String[] messages = new String[] {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    private static char[] prepare(String message) {
        char[] toEncode = message.toCharArray();
        if (toEncode.length == 1) {
            toEncode[0] ^= '*';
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
                    xorValue = 'G';
                    break;
                case 1:
                    xorValue = '\036';
                    break;
                case 2:
                    xorValue = 'N';
                    break;
                case 3:
                    xorValue = '#';
                    break;
                default:
                    xorValue = '*';
                    break;
            }
            encoded[i] ^= xorValue;
        }
        return new String(encoded).intern();
    }
}
