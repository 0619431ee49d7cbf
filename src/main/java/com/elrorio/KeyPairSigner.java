package com.elrorio;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/**
 * Signs data with the private key of a key pair and checks signatures with its public key,
 * SHA-1 with the keys' algorithm.
 */
public class KeyPairSigner implements Signer {

    private final PublicKey publicKey;
    private final PrivateKey privateKey;

    public KeyPairSigner(PublicKey publicKey, PrivateKey privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public byte[] sign(byte[] data) {
        try {
            Signature signature = Signature.getInstance("SHA1with" + privateKey.getAlgorithm());
            signature.initSign(privateKey);
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public boolean verify(byte[] data, byte[] signature) {
        try {
            Signature verifier = Signature.getInstance("SHA1with" + publicKey.getAlgorithm());
            verifier.initVerify(publicKey);
            verifier.update(data);
            return verifier.verify(signature);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
}
