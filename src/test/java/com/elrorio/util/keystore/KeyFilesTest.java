package com.elrorio.util.keystore;

import static org.junit.Assert.*;

import com.elrorio.util.IOTools;
import com.elrorio.util.KeyStoreTools;
import com.elrorio.util.serialization.FileSource;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Date;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KeyFilesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static KeyPair generate(String algorithm) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    @Test
    public void publicKeyMapIsStoredAndLoadedWithItsDates() throws Exception {
        File file = new File(folder.getRoot(), "keys.dat");
        PublicKeyMapFile store = new PublicKeyMapFile(new FileSource(file));
        assertEquals(0, store.getMap().getAliases().length);

        KeyPair rsa = generate("RSA");
        PublicKeyMap map = new PublicKeyMap();
        map.set("ann", new PublicKeyRecord(rsa.getPublic(), new Date(1234567890123L)));
        store.setMap(map);

        PublicKeyMap loaded = new PublicKeyMapFile(new FileSource(file)).getMap();
        assertArrayEquals(new String[]{"ann"}, loaded.getAliases());
        assertEquals(rsa.getPublic(), loaded.get("ann").getKey());
        assertEquals(1234567890123L, loaded.get("ann").getCreationDate().getTime());
        try {
            loaded.set("ann", loaded.get("ann"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void pkcs8KeyPairFileRestoresThePublicHalf() throws Exception {
        for (String algorithm : new String[]{"RSA", "DSA"}) {
            KeyPair pair = generate(algorithm);
            PKCS8KeyPairFile file = new PKCS8KeyPairFile(folder.newFile());
            file.setKeyPair(new KeyPairRecord(pair));
            KeyPairRecord read = file.getKeyPair();
            assertEquals(pair.getPrivate(), read.getPrivate());
            assertEquals(algorithm, pair.getPublic(), read.getPublic());
        }
    }

    @Test
    public void pemPublicKeyIsReadBetweenItsMarkers() throws Exception {
        KeyPair rsa = generate("RSA");
        File file = folder.newFile();
        IOTools.writeFile(file, "comment\n-----BEGIN PUBLIC KEY-----\n"
            + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(rsa.getPublic().getEncoded())
            + "\n-----END PUBLIC KEY-----\n", "US-ASCII");
        assertEquals(rsa.getPublic(), new PEMPublicKeyFile(file).getPublicKey().getKey());
    }

    @Test
    public void dataValuesAreLengthPrefixed() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Data.writeValue(new byte[]{7, 8, 9}, 1, 2, out);
        Int64.writeValue(-5L, out);
        assertArrayEquals(new byte[]{0, 0, 0, 2, 8, 9, -1, -1, -1, -1, -1, -1, -1, -5}, out.toByteArray());
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        assertArrayEquals(new byte[]{8, 9}, Data.readValue(in));
        assertEquals(-5L, Int64.readValue(in));
        try {
            Data.readValue(new ByteArrayInputStream(new byte[]{0, 0, 0, 3, 1}));
            fail();
        } catch (EOFException expected) {
        }
        ByteArrayOutputStream big = new ByteArrayOutputStream();
        Uint32.writeValue(Uint32.MAX_VALUE, big);
        assertEquals(Uint32.MAX_VALUE, Uint32.readValue(new ByteArrayInputStream(big.toByteArray())));
    }

    @Test
    public void keyStoreIsStoredAndLoadedWithItsPassword() throws Exception {
        KeyStore store = KeyStoreTools.createNew("PKCS12", null);
        store.setEntry("secret", new KeyStore.SecretKeyEntry(new javax.crypto.spec.SecretKeySpec(new byte[16], "AES")),
            new KeyStore.PasswordProtection("pw".toCharArray()));
        String path = new File(folder.getRoot(), "store.p12").getPath();
        KeyStoreTools.store(store, path, "pw".toCharArray());
        KeyStore loaded = KeyStoreTools.load(path, "pw".toCharArray(), "PKCS12");
        assertArrayEquals(new String[]{"secret"}, KeyStoreTools.getAliases(loaded));
        assertTrue(KeyStoreTools.toByteArray(loaded, "pw".toCharArray()).length > 0);
        try {
            KeyStoreTools.load(path, "wrong".toCharArray(), "PKCS12");
            fail();
        } catch (java.io.IOException expected) {
        }
    }
}
