/*
 * Holds a Bouncy Castle PGPSecretKey and forwards each accessor to it; package code such as
 * SecretKeyRing supplies the key after construction through setKey. Calls made before setKey throw
 * NullPointerException.
 */
package com.elrorio;

import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchProviderException;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

public class SecretKeyWrapper {

    private PGPSecretKey key;

    public SecretKeyWrapper() {

    }

    public byte[] getEncoded() throws IOException {
        return this.key.getEncoded();
    }

    public int getKeyEncryptionAlgorithm() {
        return this.key.getKeyEncryptionAlgorithm();
    }

    public long getKeyId() {
        return this.key.getKeyID();
    }

    public boolean isMasterKey() {
        return this.key.isMasterKey();
    }

    /**
     * Returns the raw Bouncy Castle public key, not a PublicKeyWrapper.
     */
    public PGPPublicKey getPublicKey() {
        return this.key.getPublicKey();
    }

    public boolean isSigningKey() {
        return this.key.isSigningKey();
    }

    public Iterator getUserAttributes() {
        return this.key.getUserAttributes();
    }

    public Iterator getUserIDs() {
        return this.key.getUserIDs();
    }

    public void encode(OutputStream out) throws IOException {
        this.key.encode(out);
    }

    /**
     * Decrypts the secret key with the passphrase using the named provider and wraps the result in
     * a new PrivateKeyHolder; a wrong passphrase surfaces as PGPException.
     */
    public PrivateKeyHolder extractPrivateKey(char[] password, String provider)
            throws PGPException, NoSuchProviderException {
        PGPPrivateKey pgpKey = this.key.extractPrivateKey(password, provider);
        PrivateKeyHolder privateKey = new PrivateKeyHolder();
        privateKey.setPgpKey(pgpKey);
        return privateKey;
    }

    protected void setKey(PGPSecretKey key) {
        this.key = key;
    }

    protected PGPSecretKey getKey() {
        return this.key;
    }

}
