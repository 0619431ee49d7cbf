/*
 * Thin facade over a Bouncy Castle PGPPublicKey, where each public method forwards to the
 * same-named call on the wrapped key. The key is set after construction through the package-level
 * setKey, as the ring classes do, and every accessor throws NullPointerException until it is set.
 */
package com.elrorio;

import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.util.Date;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPUserAttributeSubpacketVector;

public class PublicKeyWrapper {

    private PGPPublicKey key;

    public int getAlgorithm() {
        return this.key.getAlgorithm();
    }

    public int getBitStrength() {
        return this.key.getBitStrength();
    }

    public Date getCreationTime() {
        return this.key.getCreationTime();
    }

    public byte[] getEncoded() throws IOException {
        return this.key.getEncoded();
    }

    public boolean isEncryptionKey() {
        return this.key.isEncryptionKey();
    }

    public byte[] getFingerprint() {
        return this.key.getFingerprint();
    }

    /**
     * Converts to a JCA PublicKey using the named security provider; an unknown provider name
     * raises NoSuchProviderException.
     */
    public PublicKey getKey(String provider)
            throws PGPException, NoSuchProviderException {
        return this.key.getKey(provider);
    }

    /**
     * The 64-bit OpenPGP key ID, the value PublicKeyRing.getKey looks keys up by.
     */
    public long getKeyId() {
        return this.key.getKeyID();
    }

    public boolean isMasterKey() {
        return this.key.isMasterKey();
    }

    /**
     * Protected, so only subclasses and this package can change which key is wrapped.
     */
    protected void setKey(PGPPublicKey key) {
        this.key = key;
    }

    protected PGPPublicKey getPublicKey() {
        return this.key;
    }

    public boolean isRevoked() {
        return this.key.isRevoked();
    }


    /**
     * The returned iterators come straight from the wrapped key and yield Bouncy Castle objects,
     * not wrappers.
     */
    public Iterator getSignatures() {
        return this.key.getSignatures();
    }

    public Iterator getSignaturesForId(String id) {
        return this.key.getSignaturesForID(id);
    }

    public Iterator getSignaturesForUserAttribute(PGPUserAttributeSubpacketVector subpacket) {
      return this.key.getSignaturesForUserAttribute(subpacket);
    }

    public Iterator getSignaturesOfType(int type) {
        return this.key.getSignaturesOfType(type);
    }

    public Iterator getUserAttributes() {
        return this.key.getUserAttributes();
    }

    public Iterator getUserIDs() {
        return this.key.getUserIDs();
    }

    public int getValidDays() {
        return this.key.getValidDays();
    }

    public long getValidSeconds() {
        return this.key.getValidSeconds();
    }

    public int getVersion() {
        return this.key.getVersion();
    }

    public void encode(OutputStream out) throws IOException {
        this.key.encode(out);
    }
}
