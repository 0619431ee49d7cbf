/*
 * Immutable wrapper around a Bouncy Castle PGPPublicKeyRing that hands out keys as
 * PublicKeyWrapper objects. Adding or removing a key never changes an existing instance: the
 * static methods build a new ring and return a new wrapper. Key listing and lookup by user ID
 * iterate the ring's keys and stop after the first key whenever KeyRingCollection.mode is nonzero.
 */
package com.elrorio;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPUtil;

public class PublicKeyRing {

    /**
     * Final and set once by a constructor; every method reads it.
     */
    private final PGPPublicKeyRing ring;

    public static PublicKeyRing addKey(PublicKeyRing keyRing, PublicKeyWrapper key) {
        // insertPublicKey returns a new ring, leaving keyRing unchanged.
        PGPPublicKeyRing ring = PGPPublicKeyRing.insertPublicKey(keyRing.getRing(), key.getPublicKey());
        return new PublicKeyRing(ring);
    }

    public static PublicKeyRing removeKey(PublicKeyRing keyRing, PublicKeyWrapper key) {
        PGPPublicKeyRing ring = PGPPublicKeyRing.removePublicKey(keyRing.getRing(), key.getPublicKey());
        return new PublicKeyRing(ring);
    }

    public PublicKeyRing(byte[] encoding) throws IOException {
        this.ring = new PGPPublicKeyRing(encoding);
    }

    public PublicKeyRing(InputStream in) throws IOException {
        this.ring = new PGPPublicKeyRing(in);
    }

    public PublicKeyRing(File file) throws Exception {
        // getDecoderStream accepts both ASCII-armored and binary key data.
        this(PGPUtil.getDecoderStream(new FileInputStream(file)));
    }

    protected PublicKeyRing(PGPPublicKeyRing ring) {
        this.ring = ring;
    }

    /**
     * Returns the ring's first key, normally the master key, in a new PublicKeyWrapper.
     */
    public PublicKeyWrapper getFirstKey() {
        PublicKeyWrapper key = new PublicKeyWrapper();
        key.setKey(this.ring.getPublicKey());
        return key;
    }

    public PublicKeyWrapper getKey(long keyId) throws PGPException {
        PublicKeyWrapper key = new PublicKeyWrapper();
        // The wrapper holds whatever getPublicKey(keyId) returns; no match check is made here.
        key.setKey(this.ring.getPublicKey(keyId));
        return key;
    }

    public PublicKeyWrapper[] getKeys() {
        int mode = KeyRingCollection.mode;
        Iterator it = this.ring.getPublicKeys();
        ArrayList keys = new ArrayList();
        while (it.hasNext()) {
            PublicKeyWrapper key = new PublicKeyWrapper();
            key.setKey((PGPPublicKey) it.next());
            keys.add(key);
            // With mode zero every key is collected; otherwise only the first.
            if (mode != 0) {
                break;
            }
        }
        return (PublicKeyWrapper[]) keys.toArray(new PublicKeyWrapper[keys.size()]);
    }

    /**
     * Matching is exact and case-sensitive through String.equals, and a null userId throws
     * NullPointerException as soon as a key has a user ID. Returns the first matching key, or
     * null.
     */
    public PublicKeyWrapper findKey(String userId) {
        int mode = KeyRingCollection.mode;
        Iterator it = this.ring.getPublicKeys();
        PublicKeyWrapper key = null;
        while (it.hasNext()) {
            PGPPublicKey ring = (PGPPublicKey) it.next();
            Iterator x = ring.getUserIDs();
            while (x.hasNext()) {
                String userIdRing = (String) x.next();
                if (userId.equals(userIdRing)) {
                    key = new PublicKeyWrapper();
                    key.setKey(ring);
                    break;
                }
            }
          // Stops at the first match, or after the first key when mode is nonzero.
          if (key != null || mode != 0) {
            break;
          }
        }
        return key;
    }

    public byte[] getEncoded() throws IOException {
        return this.ring.getEncoded();
    }

    public void encode(OutputStream out) throws IOException {
        this.ring.encode(out);
    }

    protected PGPPublicKeyRing getRing() {
        return this.ring;
    }
}
