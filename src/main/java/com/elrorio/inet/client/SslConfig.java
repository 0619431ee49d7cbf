package com.elrorio.inet.client;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * This class encapsulates the configuration and storage of keys and certificates as well as the
 * creation of an SSLContext from the keys and certificates.
 */
public class SslConfig {

  protected static final String DEFAULT_PROTOCOL;

  protected static final String DEFAULT_ALGORITHM;

  protected static final String DEFAULT_SECURITY_PROVIDER;

  protected static final String DEFAULT_KEY_STORE_TYPE;

  protected String protocol;

  protected String keyAlgorithm;

  protected String keyStoreProvider = null;

  protected String sslProvider = null;

  protected String keyManagerProvider = null;

  protected String keyStoreType = DEFAULT_KEY_STORE_TYPE;

  protected KeyManager keyManagers[] = null;

  protected TrustManager trustManagers[] = defaultTrustManagers();

  private static final String[] messages;

  static {
    DEFAULT_SECURITY_PROVIDER = unmaskString(unmaskChars(""));
    DEFAULT_KEY_STORE_TYPE = unmaskString(unmaskChars(""));
    DEFAULT_ALGORITHM = unmaskString(unmaskChars(""));
    DEFAULT_PROTOCOL = unmaskString(unmaskChars(""));
    messages = new String[]{unmaskString(unmaskChars("")), unmaskString(unmaskChars(""))};
  }


  protected static TrustManager[] defaultTrustManagers() {
    try {
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init((KeyStore) null);
      return tmf.getTrustManagers();
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Constructs a new SslConfig instance with the specified protocol, key algorithm and security provider.
   *
   * @param protocol    SSL protocol (TLS, SSL, etc.)
   * @param algorithm   Algorithm for the KeyManagerFactory and TrustManagerFactory
   * @param provider    Name of the security provider used for the SSLContext
   */
  public SslConfig(String protocol, String algorithm, String provider) {
    Assert.notNull(protocol);
    Assert.notNull(algorithm);

    this.protocol = protocol;
    this.keyAlgorithm = algorithm;
    this.sslProvider = provider;
  }

  /**
   * Construct a new instance using default algorithm and protocol and no provider.
   */
  public SslConfig() {
    this(DEFAULT_PROTOCOL, DEFAULT_ALGORITHM, null);
  }

  /**
   * @return SSL protocol
   */
  public String getProtocol() {
    return this.protocol;
  }

  /**
   * Sets the SSL protocol (TLS, SSL, etc.).
   *
   * @param protocol SSL protocol to use
   */
  public void setProtocol(String protocol) {
    this.protocol = protocol;
  }

  /**
   * @return Algorithm used for the KeyManagerFactory and TrustManagerFactory.
   */
  public String getKeyAlgorithm() {
    return this.keyAlgorithm;
  }

  /**
   * Sets the algorithm for the KeyManagerFactory and TrustManagerFactory.
   *
   * @param algorithm algorithm to use
   */
  public void setKeyAlgorithm(String algorithm) {
    this.keyAlgorithm = algorithm;
  }

  /**
   * @return Key store type
   */
  public String getKeyStoreType() {
    return this.keyStoreType;
  }

  /**
   * Sets the type of the key store used for key/cert storage.
   *
   * @param type key store type
   * @throws IllegalArgumentException if no key store of this type is available
   */
  public void setKeyStoreType(String type) {
    Assert.notNull(type);

    try {

      if (StringTools.isValidString(keyStoreProvider)) {

        KeyStore.getInstance(type, keyStoreProvider);

      } else {

        KeyStore.getInstance(type);

      }
    } catch (Exception e) {

      throw new IllegalArgumentException(messages[0] + type);

    }
    this.keyStoreType = type;
  }

  /**
   * Loads the key and cert information into KeyManager.
   *
   * @param keyFile     Name of the key store file
   * @param keyPassword Key store password
   * @throws FtpException
   */
  public void loadKeyManagers(String keyFile, String keyPassword) throws FtpException {
    Assert.notNull(keyFile);
    Assert.isTrue(keyFile.length() > 0, messages[1]);
    Assert.notNull(keyPassword);

    try {

      KeyStore ks;
      if (StringTools.isValidString(keyStoreProvider)) {

        ks = KeyStore.getInstance(keyStoreType, keyStoreProvider);

      } else {

        ks = KeyStore.getInstance(keyStoreType);

      }
      KeyManagerFactory kmf;
      if (StringTools.isValidString(keyManagerProvider)) {

        kmf = KeyManagerFactory.getInstance(keyAlgorithm, keyManagerProvider);

      } else {

        kmf = KeyManagerFactory.getInstance(keyAlgorithm);

      }
      ks.load(new FileInputStream(keyFile), keyPassword.toCharArray());
      kmf.init(ks, keyPassword.toCharArray());
      keyManagers = kmf.getKeyManagers();

    } catch (Exception e) {

      throw new FtpException(e.getMessage(), e);

    }
  }

  /**
   * Applies PKI credentials to create the KeyManager array to be used when creating the SSLContext.
   *
   * @param keyStore    Key store containing PKI credentials
   * @param keyPassword Password to decrypt private keys in the key store
   * @throws FtpException
   */
  public void initKeyManagers(KeyStore keyStore, String keyPassword) throws FtpException {
    try {

      KeyManagerFactory kmf;
      if (StringTools.isValidString(keyManagerProvider)) {

        kmf = KeyManagerFactory.getInstance(keyAlgorithm, keyManagerProvider);

      } else {

        kmf = KeyManagerFactory.getInstance(keyAlgorithm);

      }
      kmf.init(keyStore, keyPassword.toCharArray());
      keyManagers = kmf.getKeyManagers();

    } catch (Exception e) {

      throw new FtpException(e.getMessage(), e);

    }
  }

  /**
   * Replaces the trust managers with ones built from the certs in the specified key store file.
   *
   * @param trustFile     Name of the trust file
   * @param trustPassword Password of the trust file
   * @throws FtpException
   */
  public void loadTrustManagers(String trustFile, String trustPassword) throws FtpException {
    Assert.notNull(trustFile);
    Assert.isTrue(trustFile.length() > 0, messages[1]);
    Assert.notNull(trustPassword);

    try {

      KeyStore ks;
      if (StringTools.isValidString(keyStoreProvider)) {

        ks = KeyStore.getInstance(keyStoreType, keyStoreProvider);

      } else {

        ks = KeyStore.getInstance(keyStoreType);

      }
      TrustManagerFactory tmf;
      if (StringTools.isValidString(keyManagerProvider)) {

        tmf = TrustManagerFactory.getInstance(keyAlgorithm, keyManagerProvider);

      } else {

        tmf = TrustManagerFactory.getInstance(keyAlgorithm);

      }
      ks.load(new FileInputStream(trustFile), trustPassword.toCharArray());
      tmf.init(ks);
      trustManagers = tmf.getTrustManagers();

    } catch (Exception e) {

      throw new FtpException(e.getMessage(), e);

    }
  }

  /**
   * Applies the specified store of trusted CA certificates to create the TrustManager array for use
   * by the SSLContext.
   *
   * @param trustStore Key store containing trusted CA certificates
   * @throws FtpException
   */
  public void initTrustManagers(KeyStore trustStore) throws FtpException {
    try {

      TrustManagerFactory tmf;
      if (StringTools.isValidString(keyManagerProvider)) {

        tmf = TrustManagerFactory.getInstance(keyAlgorithm, keyManagerProvider);

      } else {

        tmf = TrustManagerFactory.getInstance(keyAlgorithm);

      }
      tmf.init(trustStore);
      trustManagers = tmf.getTrustManagers();

    } catch (Exception e) {

      throw new FtpException(e.getMessage(), e);

    }
  }

  /**
   * Creates an SSLContext for the specified protocol with the specified
   * security provider.
   *
   * @throws FtpException
   */
  public SSLContext createSslContext() throws FtpException {
    try {

      SSLContext sslContext;
      if (StringTools.isValidString(sslProvider)) {

        sslContext = SSLContext.getInstance(protocol, sslProvider);

      } else {

        sslContext = SSLContext.getInstance(protocol);

      }
      sslContext.init(keyManagers, trustManagers, new SecureRandom());

      return sslContext;

    } catch (Exception e) {

      throw new FtpException(e.getMessage(), e);

    }
  }



  /**
   * Gets the name of the security provider to use for loading
   * TrustManagerFactory and KeyManagerFactory
   *
   * @return String
   */
  public String getKeyManagerProvider() {
    return keyManagerProvider;
  }

  /**
   * Sets the name of the security provider to use when loading KeyManagers
   * and TrustManagers
   *
   * @param keyManagerProvider Name of the SSL provider to use with
   *                           KeyManagerFactory and TrustManagerFactory
   */
  public void setKeyManagerProvider(String keyManagerProvider) {
    this.keyManagerProvider = keyManagerProvider;
  }

  /**
   * Gets the name of the security provider to use for KeyStore objects
   *
   * @return String
   */
  public String getKeyStoreProvider() {
    return keyStoreProvider;
  }

  /**
   * Sets the name of the security provider to use for KeyStore. Set to null to use the default
   * security provider.
   *
   * @param keyStoreProvider Name of the SSL provider to use for KeyStore
   */
  public void setKeyStoreProvider(String keyStoreProvider) {
    this.keyStoreProvider = keyStoreProvider;
  }

  /**
   * Gets the name of the security provider to use for creating the SSLContext
   *
   * @return String
   */
  public String getSslProvider() {
    return sslProvider;
  }


  /**
   * Sets the name of the security provider to use for creating the SSLContext
   *
   * @param sslProvider Name of the SSL provider
   */
  public void setSslProvider(String sslProvider) {
    this.sslProvider = sslProvider;
  }

  private static String unmaskString(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] ^= (i % 5 == 0 ? 0x52 : i % 5 == 1 ? 0x2e : i % 5 == 2 ? 0x78 : i % 5 == 3 ? 0x71 : 0x7b);
    }
    return new String(chars).intern();
  }
  
  private static char[] unmaskChars(String s) {
    char[] result = s.toCharArray();
    if (result.length == 1) {
      result[0] ^= 0x7b;
    }
    return result;
  }
}
