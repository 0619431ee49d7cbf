package com.elrorio.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;

/**
 * KeyStoreTools provides several static methods that are useful when operating on <code>KeyStore</code> instances.
 */
public class KeyStoreTools {
    /**
     * Key store type name.
     */
    public static final String JKS_TYPE = decode(prepare(""));

    /**
     * Key store type name.
     */
    public static final String PKCS_TYPE = decode(prepare(""));

    /**
     * Default KeyStore type.
     */
    public static final String DEFAULT_TYPE = decode(prepare(""));

    /**
     * Returns a byte array containing the data of a given <code>KeyStore</code>. This can be converted back into a
     * <code>KeyStore</code> object with a <code>fromByteArray</code> call.
     *
     * @param store    The <code>KeyStore</code> to be serialized as a byte array.
     * @param password The password to use to seal the <code>KeyStore</code> data.
     * @return A byte array containing the data of the <code>KeyStore</code>.
     */
    public static byte[] toByteArray(KeyStore store, char[] password) {
        Assert.notNull(store);
        Assert.notNull(password);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            store.store(out, password);
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(messages[0]);
        }
    }

    /**
     * Returns the <code>KeyStore</code> associated with the given byte array. This byte array should be created through
     * <code>toByteArray(KeyStore ks, char[] password)</code> to ensure good results.
     *
     * @param data     The byte array to be interpreted as a <code>KeyStore</code>.
     * @param password The password that has been used to seal the <code>KeyStore</code>'s data.
     * @return The deserialized <code>KeyStore</code> object.
     */
    public static KeyStore fromByteArray(byte[] data, char[] password) {
        Assert.notNull(data);
        Assert.notNull(password);
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        try {
            KeyStore store = KeyStore.getInstance(DEFAULT_TYPE);
            store.load(in, password);
            return store;
        } catch (Exception e) {
            throw new IllegalArgumentException(messages[1]);
        }
    }

    /**
     * Returns a <code>String</code> array containing all alias names defined in the given <code>KeyStore</code>.
     *
     * @param store The <code>KeyStore</code> to list alias names of.
     * @return A <code>String</code> array containing the alias names for the <code>KeyStore</code>.
     */
    public static String[] getAliases(KeyStore store) {
        List aliases = new ArrayList();
        try {
            for (Enumeration e = store.aliases(); e.hasMoreElements(); ) {
                aliases.add((String) e.nextElement());
            }
            return (String[]) aliases.toArray(new String[aliases.size()]);
        } catch (Exception e) {
            java.util.logging.Logger.getLogger(messages[2]).log(Level.WARNING, messages[3], e);
            return new String[0];
        }
    }

    /**
     * Creates a new <code>KeyStore</code> object from the key store at <code>path</code> on the file system with
     * the given <code>password</code>, using the default key store type.
     *
     * @param path     The path of the file holding the key store to be loaded.
     * @param password The password used to access the key store.
     * @return A new <code>KeyStore</code> object created from the key store found at the specified file location.
     * @throws java.security.KeyStoreException          A general KeyStore exception occurred.
     * @throws java.io.IOException                      Underlying filesystem error occurred.
     * @throws java.security.NoSuchAlgorithmException   Algorithm to check the key store is not found.
     * @throws java.security.cert.CertificateException  Error loading the embedded certificate.
     * @throws java.security.NoSuchProviderException    Specified security provider not found.
     */
    public static KeyStore load(String path, char[] password) throws KeyStoreException, IOException,
            NoSuchAlgorithmException, CertificateException, NoSuchProviderException {
        return load(path, password, DEFAULT_TYPE);
    }

    /**
     * Creates a new <code>KeyStore</code> object from the key store at <code>path</code> on the file system with
     * the given <code>password</code>.
     *
     * @param path     The path of the file holding the key store to be loaded.
     * @param password The password used to access the key store.
     * @param type     The key type to be used for the loaded <code>KeyStore</code>.
     * @return A new <code>KeyStore</code> object created from the key store found at the specified file location.
     * @throws java.security.KeyStoreException          A general KeyStore exception occurred.
     * @throws java.io.IOException                      Underlying filesystem error occurred.
     * @throws java.security.NoSuchAlgorithmException   Algorithm to check the key store is not found.
     * @throws java.security.cert.CertificateException  Error loading the embedded certificate.
     * @throws java.security.NoSuchProviderException    Specified security provider not found.
     */
    public static KeyStore load(String path, char[] password, String type) throws KeyStoreException, IOException,
            NoSuchAlgorithmException, CertificateException, NoSuchProviderException {
        return load(path, password, type, null);
    }

    /**
     * Creates a new <code>KeyStore</code> object from the key store at <code>path</code> on the file system with
     * the given <code>password</code>.
     *
     * @param path     The path of the file holding the key store to be loaded.
     * @param password The password used to access the key store.
     * @param type     The key type to be used for the loaded <code>KeyStore</code>.
     * @param provider The name of the JCE provider to be used for the <code>KeyStore</code>.
     * @return A new <code>KeyStore</code> object created from the key store found at the specified file location.
     * @throws java.security.KeyStoreException          A general KeyStore exception occurred.
     * @throws java.io.IOException                      Underlying filesystem error occurred.
     * @throws java.security.NoSuchAlgorithmException   Algorithm to check the key store is not found.
     * @throws java.security.cert.CertificateException  Error loading the embedded certificate.
     * @throws java.security.NoSuchProviderException    Specified security provider not found.
     */
    public static KeyStore load(String path, char[] password, String type, String provider)
            throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException, NoSuchProviderException {
        KeyStore store = StringTools.isValidString(provider) ? KeyStore.getInstance(type, provider) : KeyStore.getInstance(type);
        FileInputStream in = new FileInputStream(path);
        try {
            store.load(in, password);
            return store;
        } finally {
            IOTools.close(in);
        }
    }

    /**
     * Writes the given <code>store</code> to the file system, disk storage at <code>path</code>,
     * using <code>password</code> as a password.
     *
     * @param store    The <code>KeyStore</code> to be written.
     * @param path     The path to the output file in file system.
     * @param password The password to be used.
     * @throws java.security.KeyStoreException          A general KeyStore exception occurred.
     * @throws java.io.IOException                      Underlying filesystem error occurred.
     * @throws java.security.NoSuchAlgorithmException   Algorithm to check the key store is not found.
     * @throws java.security.cert.CertificateException  Error storing the embedded certificate.
     */
    public static void store(KeyStore store, String path, char[] password) throws KeyStoreException,
            IOException, NoSuchAlgorithmException, CertificateException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            store.store(out, password);
        } finally {
            IOTools.close(out);
        }
    }

    /**
     * Creates a new, empty <code>KeyStore</code> object of the default key store type, that is not persisted.
     *
     * @return The newly created <code>KeyStore</code>.
     */
    public static KeyStore createNew() {
        return createNew(DEFAULT_TYPE, "");
    }

    /**
     * Creates a new, empty <code>KeyStore</code> object of the given key store type, that is not persisted.
     *
     * @param type     The type of the created <code>KeyStore</code>.
     * @param provider The name of the JCE provider to be used, if not empty or null.
     * @return The newly created <code>KeyStore</code>.
     */
    public static KeyStore createNew(String type, String provider) {
        try {
            KeyStore store = StringTools.isValidString(provider) ?
                    KeyStore.getInstance(type, provider) : KeyStore.getInstance(type);
            store.load(null, new char[0]);
            return store;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }


    // static access

    private KeyStoreTools() {
    }

    // messages

    private static final String[] messages = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
    };

    // string decoding

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 73;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= (char) (i % 5 == 0 ? 35 : i % 5 == 1 ? 72 : i % 5 == 2 ? 26 : i % 5 == 3 ? 26 : 73);
        }
        return new String(chars).intern();
    }
}
