/*
 * Combines the public key from a PublicKeyWrapper and the private key from a PrivateKeyHolder into
 * one Bouncy Castle PGPKeyPair, and exposes its key ID and both keys.
 */
package com.elrorio;

import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;

public class PgpKeyPairHolder {
    private PGPKeyPair keyPair;

    public PgpKeyPairHolder(PublicKeyWrapper publicKeyWrapper, PrivateKeyHolder privateKeyHolder) {
        keyPair = new PGPKeyPair(publicKeyWrapper.getPublicKey(), privateKeyHolder.getPgpKey());
    }

    /**
     * Delegates to the current pair, so the result follows any pair later set through setKeyPair.
     */
    public long getKeyId() {
        return keyPair.getKeyID();
    }

    public PGPPrivateKey getPrivateKey() {
        return keyPair.getPrivateKey();
    }

    public PGPPublicKey getPublicKey() {
        return keyPair.getPublicKey();
    }

    protected PGPKeyPair getKeyPair() {
        return keyPair;
    }

    protected void setKeyPair(PGPKeyPair keyPair) {
        this.keyPair = keyPair;
    }
}
