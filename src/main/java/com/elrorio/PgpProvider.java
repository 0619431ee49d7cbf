package com.elrorio;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * Makes the OpenPGP services of the workflow actions.
 */
public interface PgpProvider {

    PgpEncryptionService createEncrypterFromKeys(PGPPublicKey publicKey, PGPPrivateKey signingKey,
                                                 String archiveName);

    PgpDecryptionService createDecrypter(PGPSecretKeyRing secretKeyRing, char[] passphrase,
                                         PGPPublicKeyRing signingPublicKeyRing);

    ByteTransform createSignerFromKey(PGPPrivateKey signingKey, String signerId);

    PgpKeyRing createKeyRingFromRing(PGPPublicKeyRing signingPublicKeyRing);
}
