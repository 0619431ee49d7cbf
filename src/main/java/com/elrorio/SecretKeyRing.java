/*
 * Wraps a Bouncy Castle PGPSecretKeyRing the way PublicKeyRing wraps a public ring: adds and
 * removes return new instances, and keys come back as SecretKeyWrapper objects. Key listing and
 * lookup by user ID read KeyRingCollection.mode and cut their iteration short when it is nonzero.
 */
package com.elrorio;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPUtil;

public class SecretKeyRing {

    private final PGPSecretKeyRing ring;

    public static SecretKeyRing addKey(SecretKeyRing keyRing, SecretKeyWrapper key) {
        // insertSecretKey builds a new ring, so keyRing itself is left unchanged.
        PGPSecretKeyRing ring = PGPSecretKeyRing.insertSecretKey(keyRing.getRing(), key.getKey());
        return new SecretKeyRing(ring);
    }

    public static SecretKeyRing removeKey(SecretKeyRing keyRing, SecretKeyWrapper key) {
        PGPSecretKeyRing ring = PGPSecretKeyRing.removeSecretKey(keyRing.getRing(), key.getKey());
        return new SecretKeyRing(ring);
    }

    public SecretKeyRing(byte[] encoding) throws Exception {
        this.ring = new PGPSecretKeyRing(encoding);
    }

    public SecretKeyRing(InputStream in) throws Exception {
        this.ring = new PGPSecretKeyRing(in);
    }

    public SecretKeyRing(File file) throws Exception {
        this(PGPUtil.getDecoderStream(new FileInputStream(file)));
    }

    protected SecretKeyRing(PGPSecretKeyRing ring) {
        this.ring = ring;
    }

    public byte[] getEncoded() throws IOException {
        return this.ring.getEncoded();
    }

    /**
     * The ring's master public key, wrapped in a new PublicKeyWrapper.
     */
    public PublicKeyWrapper getPublicKey() {
        PublicKeyWrapper key = new PublicKeyWrapper();
        key.setKey(this.ring.getPublicKey());
        return key;
    }

    /**
     * The ring's master secret key, wrapped in a new SecretKeyWrapper.
     */
    public SecretKeyWrapper getSecretKey() {
        SecretKeyWrapper key = new SecretKeyWrapper();
        key.setKey(this.ring.getSecretKey());
        return key;
    }

    public SecretKeyWrapper getKey(long keyId) {
        SecretKeyWrapper key = new SecretKeyWrapper();
        key.setKey(this.ring.getSecretKey(keyId));
        return key;
    }

    /**
     * Compares userId with each user ID's toString by exact equals and returns the first match, or
     * null; a null userId throws NullPointerException on the first comparison.
     */
    public SecretKeyWrapper findKey(String userId) {
        int mode = KeyRingCollection.mode;
        Iterator it = this.ring.getSecretKeys();
        SecretKeyWrapper key = null;
        while (it.hasNext()) {
            PGPSecretKey ring = (PGPSecretKey) it.next();
            Iterator x = ring.getUserIDs();
            while (x.hasNext()) {
                String userIdRing = (String) x.next().toString();
                if (userId.equals(userIdRing)) {
                    key = new SecretKeyWrapper();
                    key.setKey(ring);
                    // With mode zero the first matching user ID ends the inner loop, and the outer
                    // loop then stops because key is set.
                    if (mode == 0) {
                        break;
                    }
                }
                // With mode nonzero only the first user ID of the first key is ever checked, so a
                // key whose second user ID matches is not found.
                if (mode != 0) {
                    break;
                }
            }
            if (key != null || mode != 0) {
                break;
            }
        }
        return key;
    }

    public SecretKeyWrapper[] getKeys() {
        int mode = KeyRingCollection.mode;
        Iterator it = this.ring.getSecretKeys();
        ArrayList keys = new ArrayList();
        while (it.hasNext()) {
            SecretKeyWrapper key = new SecretKeyWrapper();
            key.setKey((PGPSecretKey) it.next());
            keys.add(key);
            // With mode zero every secret key is collected; otherwise only the first.
            if (mode != 0) {
                break;
            }
        }
        return (SecretKeyWrapper[]) keys.toArray(new SecretKeyWrapper[keys.size()]);
    }

    public void encode(OutputStream out) throws IOException {
        this.ring.encode(out);
    }

    protected PGPSecretKeyRing getRing() {
        return this.ring;
    }
}
