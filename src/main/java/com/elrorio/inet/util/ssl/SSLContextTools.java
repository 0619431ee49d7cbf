/*
 * Builds SSLContexts from a keystore file, a loaded KeyStore, or a private key with its
 * certificates. Each path funnels into the base create overload, which picks a provider and
 * initialises the context. Key and trust managers come from JSSE factories using the current
 * X509_ALGORITHM. They can optionally be wrapped so that only one alias is ever chosen. The public
 * defaults can be replaced from a properties file by initDefaults, and every later call reads
 * whatever values they hold at that moment.
 */
package com.elrorio.inet.util.ssl;

import com.elrorio.util.Assert;
import com.elrorio.util.KeyStoreTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.PropertiesFile;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;

final public class SSLContextTools {

    /**
     * These defaults are mutable statics that initDefaults overwrites, so it must run before the
     * factory, keystore and provider lookups here for its values to take effect.
     */
    public static String X509_ALGORITHM = decodeString(toScrambledChars(""));
    public static String DEFAULT_PROVIDER = decodeString(toScrambledChars(""));
    public static String DEFAULT_KEYSTORE = decodeString(toScrambledChars(""));
    /**
     * Shared zero-length array returned by getTrustManagers when its factory yields none; having
     * no elements, it cannot be altered by callers.
     */
    public static final TrustManager[] DEFAULT_TRUST_MANAGERS = new TrustManager[0];
    /**
     * Used by position: index 0 is the alias of the key entry built from a key and chain, 1 the
     * log message, 2 to 4 the property names for algorithm, provider and keystore type, and 5 the
     * logger name.
     */
    private static final String[] encodedStrings = new String[]{ decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")) };

    /**
     * Each default is replaced only when its property is present in the file; otherwise
     * getProperty returns the current value. Any exception is caught and logged at CONFIG level
     * rather than thrown.
     */
    public static void initDefaults(String configFile) {
        try {
            Properties properties = (Properties)new PropertiesFile(new FileSource(new File(configFile)), new String[0], null).read();

            X509_ALGORITHM = properties.getProperty(encodedStrings[2], X509_ALGORITHM);
            DEFAULT_PROVIDER = properties.getProperty(encodedStrings[3], DEFAULT_PROVIDER);
            DEFAULT_KEYSTORE = properties.getProperty(encodedStrings[4], DEFAULT_KEYSTORE);
        }
        catch (Exception e) {
            Logger.getLogger(encodedStrings[5]).log(Level.CONFIG, encodedStrings[1], e);
        }
    }

    /**
     * The provider argument, or DEFAULT_PROVIDER when it fails StringTools.isValidString, selects
     * the factory provider; if that also fails the check, the platform's default provider is used.
     */
    public static javax.net.ssl.KeyManager[] getKeyManagers(KeyStore keyStore, char[] password, String provider)
            throws NoSuchProviderException, NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException {

        String correctProvider = adjustProvider(provider);
        KeyManagerFactory factory = StringTools.isValidString(correctProvider)
                ? KeyManagerFactory.getInstance(X509_ALGORITHM, correctProvider)
                : KeyManagerFactory.getInstance(X509_ALGORITHM);

        // The password unlocks the private-key entries; a wrong one makes init throw
        // UnrecoverableKeyException.
        factory.init(keyStore, password);
        return factory.getKeyManagers();
    }

    /**
     * Returns a new array of the same length in which each X509KeyManager is wrapped in a
     * KeyManager bound to the alias, while other managers are copied by reference; the input array
     * is not modified.
     */
    public static javax.net.ssl.KeyManager[] getKeyManagers(javax.net.ssl.KeyManager[] keyManagers, String alias) {
        Assert.notNull(keyManagers);
        Assert.isValidString(alias);

        javax.net.ssl.KeyManager[] newKeyManagers = new javax.net.ssl.KeyManager[keyManagers.length];
        for (int i = 0; i < keyManagers.length; i++) {
            javax.net.ssl.KeyManager manager = keyManagers[i];
            newKeyManagers[i] = manager instanceof X509KeyManager ? new KeyManager((X509KeyManager)manager, alias) : manager;
        }
        return newKeyManagers;
    }

    /**
     * Provider fallback works as in getKeyManagers; the trust store's certificate entries become
     * the trust anchors.
     */
    public static TrustManager[] getTrustManagers(KeyStore trustStore, String provider)
            throws NoSuchProviderException, NoSuchAlgorithmException, KeyStoreException {

        String correctProvider = adjustProvider(provider);
        TrustManagerFactory factory = StringTools.isValidString(correctProvider)
                ? TrustManagerFactory.getInstance(X509_ALGORITHM, correctProvider)
                : TrustManagerFactory.getInstance(X509_ALGORITHM);

        factory.init(trustStore);
        TrustManager[] trustManagers = factory.getTrustManagers();
        return trustManagers.length > 0 ? trustManagers : DEFAULT_TRUST_MANAGERS;
    }

    /**
     * Builds an in-memory keystore of type DEFAULT_KEYSTORE holding one private-key entry under
     * the given alias, plus one certificate entry per trust certificate, named by its index: "0",
     * "1" and so on.
     */
    public static KeyStore getKeyStore(String alias, PrivateKey privateKey, Certificate[] keyCert, Certificate[] trustCerts, String provider)
            throws KeyStoreException {

        KeyStore keyStore = KeyStoreTools.createNew(DEFAULT_KEYSTORE, provider);
        // The empty password here matches the empty password that the key-and-certificates create
        // overload passes when it builds key managers from this keystore.
        keyStore.setKeyEntry(alias, privateKey, new char[0], keyCert);

        for (int i = 0; i < trustCerts.length; i++) {
            keyStore.setCertificateEntry(Integer.toString(i), trustCerts[i]);
        }
        return keyStore;
    }

    /**
     * Base overload that every other create ends in. The provider falls back as for the factories,
     * and each context gets its own new SecureRandom.
     */
    public static SSLContext create(String protocol, javax.net.ssl.KeyManager[] keyManagers, TrustManager[] trustManagers, String provider)
            throws NoSuchProviderException, NoSuchAlgorithmException, KeyManagementException {

        String correctProvider = adjustProvider(provider);
        SSLContext sslContext = StringTools.isValidString(correctProvider)
                ? SSLContext.getInstance(protocol, correctProvider)
                : SSLContext.getInstance(protocol);

        sslContext.init(keyManagers, trustManagers, new SecureRandom());
        return sslContext;
    }

    /**
     * Key and trust managers come from the same keystore, so its certificate entries act as trust
     * anchors; key selection is restricted to the given alias.
     */
    public static SSLContext create(String protocol, KeyStore keyStore, char[] password, String alias, String provider)
            throws NoSuchProviderException, NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException,
                    KeyManagementException {

        return create(
                protocol,
                getKeyManagers(getKeyManagers(keyStore, password, provider), alias),
                getTrustManagers(keyStore, provider),
                provider);
    }

    /**
     * Same as above but without the alias wrapper, so the factory's key managers may choose any
     * matching alias.
     */
    public static SSLContext create(String protocol, KeyStore keyStore, char[] password, String provider)
            throws NoSuchProviderException, NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException,
                    KeyManagementException {

        return create(
                protocol,
                getKeyManagers(keyStore, password, provider),
                getTrustManagers(keyStore, provider),
                provider);
    }

    /**
     * The same password both opens the keystore file and unlocks its private keys.
     */
    public static SSLContext create(String protocol, String keyStoreFile, char[] password, String alias, String provider)
            throws NoSuchProviderException, NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException,
                    IOException, CertificateException, KeyManagementException {

        return create(protocol, KeyStoreTools.load(keyStoreFile, password), password, alias, provider);
    }

    public static SSLContext create(String protocol, String keyStoreFile, char[] password, String provider)
            throws NoSuchAlgorithmException, IOException, CertificateException, KeyStoreException,
                    NoSuchProviderException, KeyManagementException, UnrecoverableKeyException {

        return create(protocol, KeyStoreTools.load(keyStoreFile, password), password, provider);
    }

    /**
     * Packs the key and its chain into an in-memory keystore under alias encodedStrings[0] with an
     * empty password. It then builds a context that presents only that alias, with trust managers
     * built from the same keystore.
     */
    public static SSLContext create(String protocol, PrivateKey privateKey, Certificate[] keyCert, Certificate[] trustCerts, String provider)
            throws NoSuchProviderException, NoSuchAlgorithmException, KeyManagementException, UnrecoverableKeyException,
                    KeyStoreException {

        return create(
                protocol,
                getKeyStore(encodedStrings[0], privateKey, keyCert, trustCerts, provider),
                new char[0],
                encodedStrings[0],
                provider);
    }

    /**
     * Returns DEFAULT_PROVIDER as it stands now, which may itself fail the check; callers then use
     * the platform's default provider.
     */
    private static String adjustProvider(String provider) {
        return StringTools.isValidString(provider) ? provider : DEFAULT_PROVIDER;
    }

    // First stage of string decoding: single-character strings get an extra XOR.
    private static char[] toScrambledChars(String s) {
        char[] chars = s.toCharArray();
        // Strings of any other length pass through unchanged; the returned array is then modified
        // in place by decodeString.
        if (chars.length == 1) {
            chars[0] ^= (char)74;
        }
        return chars;
    }

    // Second stage of string decoding: XOR with a repeating five-value key.
    private static String decodeString(char[] chars) {
        char[] chars2 = chars;
        for (int i = 0, length = chars2.length; i < length; i++) {
            char symbol = 0;
            // The key value depends on the position modulo 5; for example, the char at index 7 is
            // XORed with 46, since 7 % 5 = 2.
            switch (i % 5) {
                case 0:
                    symbol = 70;
                    break;

                case 1:
                    symbol = 71;
                    break;

                case 2:
                    symbol = 46;
                    break;

                case 3:
                    symbol = 5;
                    break;

                default:
                    symbol = 74;
                    break;
            }
            chars2[i] = (char)(chars2[i] ^ symbol);
        }
        // Interned so that equal decoded constants share one String instance.
        return new String(chars2).intern();
    }

}
