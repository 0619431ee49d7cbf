package com.elrorio;

import static org.junit.Assert.*;

import com.elrorio.util.serialization.FileSource;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Date;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The server's store of OpenPGP key rings, as its keystore service keeps it. */
public class KeyRingHolderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startsEmptyThenKeepsTheStoreInItsDataSource() throws Exception {
        File file = new File(tmp.getRoot(), "pgp.keys");
        KeyRingHolder holder = new KeyRingHolder(new FileSource(file));
        assertEquals(0, holder.getKeyRing().getPublicKeyIds().length);

        holder.setKeyRing(new PgpKeyRingStore());

        assertTrue(file.length() > 0);
        KeyRingHolder reread = new KeyRingHolder(new FileSource(file));
        assertEquals(0, reread.getKeyRing().getPublicKeyIds().length);
        assertEquals(0, reread.getKeyRing().getSecretKeyIds().length);
    }

    @Test
    public void servesThePublicRingOfAKeyHeldOnlyAsASecretRing() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "BC");
        generator.initialize(512);
        KeyPair pair = generator.generateKeyPair();
        PGPSecretKey key = new PGPSecretKey(PGPSignature.DEFAULT_CERTIFICATION, PGPPublicKey.RSA_GENERAL,
                pair.getPublic(), pair.getPrivate(), new Date(), "alice", PGPEncryptedData.CAST5,
                "pass".toCharArray(), null, null, new SecureRandom(), "BC");
        PgpKeyRingStore store = new PgpKeyRingStore();
        store.putSecretKeyRing("alice", new PGPSecretKeyRing(key.getEncoded()));

        assertEquals(key.getKeyID(), store.getPublicKeyRing("alice").getPublicKey().getKeyID());
        assertNull(store.getPublicKeyRing("bob"));
    }
}
