package com.elrorio;

import static org.junit.Assert.*;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.util.Date;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.junit.Test;

/**
 * Detached signatures made by PgpSigner and checked by PgpVerifier; the provider name is hidden,
 * so both are given BC's.
 */
public class PgpVerifierTest {

    @Test
    public void withTheVerboseFlagTheWholeDataIsSignedAndChecked() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "BC");
        generator.initialize(512);
        KeyPair pair = generator.generateKeyPair();
        final PGPPublicKey publicKey = new PGPPublicKey(PGPPublicKey.RSA_GENERAL, pair.getPublic(), new Date(), "BC");
        final PGPPrivateKey privateKey = new PGPPrivateKey(pair.getPrivate(), publicKey.getKeyID());
        PgpSigner signer = new PgpSigner(privateKey, PGPPublicKey.RSA_GENERAL, HashAlgorithmTags.SHA1, null) {
            protected PGPSignatureGenerator createGenerator() throws NoSuchAlgorithmException, NoSuchProviderException, PGPException {
                PGPSignatureGenerator generator = new PGPSignatureGenerator(PGPPublicKey.RSA_GENERAL, HashAlgorithmTags.SHA1, "BC");
                generator.initSign(PGPSignature.BINARY_DOCUMENT, privateKey);
                return generator;
            }
        };
        PgpVerifier verifier = new PgpVerifier(new PGPPublicKeyRing(publicKey.getEncoded())) {
            protected PGPSignature getSignature(byte[] data) throws Exception {
                PGPSignature sig = ((PGPSignatureList) new PGPObjectFactory(data).nextObject()).get(0);
                sig.initVerify(publicKey, "BC");
                return sig;
            }
        };

        boolean verbose = PgpFactory.verbose;
        PgpFactory.verbose = true;
        try {
            byte[] signature = signer.transform("hello world".getBytes("UTF-8"), false);
            verifier.verify("hello world".getBytes("UTF-8"), signature);
            try {
                verifier.verify("hello there".getBytes("UTF-8"), signature);
                fail("altered data passed");
            } catch (IOException expected) {
            }
        } finally {
            PgpFactory.verbose = verbose;
        }
    }
}
