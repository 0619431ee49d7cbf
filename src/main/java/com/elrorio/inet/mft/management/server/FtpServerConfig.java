/*
 * Adapts a domain and its FtpConfiguration to the SslSettings interface. Each getter forwards to
 * one configuration property, and the key material is fetched through a new KeyStoreAccessor on
 * every call.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.KeyStoreAccessor;
import com.elrorio.inet.mft.management.descriptors.FtpConfiguration;
import com.elrorio.inet.ssl.SslSettings;
import com.elrorio.util.Assert;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Locale;

final class FtpServerConfig implements SslSettings {

  private final Domain server;

  private final FtpConfiguration ftpConfiguration;

  private final Locale[] locales;

  private final String keyAlias;

  /**
   * keyAlias is not checked and may be null. It is passed unchanged to KeyStoreAccessor.
   */
  public FtpServerConfig(Domain server, Locale[] locales, FtpConfiguration ftpConfiguration, String keyAlias) {
    Assert.notNull(server);
    this.server = server;

    Assert.notNull(locales);
    this.locales = locales;

    Assert.notNull(ftpConfiguration);
    this.ftpConfiguration = ftpConfiguration;

    this.keyAlias = keyAlias;
  }

  public String getServerName() {
    return ftpConfiguration.getWelcomeMessage();
  }

  /**
   * The stored array is returned itself, so a caller's changes are seen by every later caller.
   */
  public Locale[] getLocales() {
    return locales;
  }

  public long getTimeout() {
    return ftpConfiguration.getCommandConnectionTimeout();
  }

  public boolean isCompressionEnabled() {
    return ftpConfiguration.getBlockPasvAttack();
  }

  public boolean isDebugEnabled() {
    return ftpConfiguration.getBlockBounceAttack();
  }

  /**
   * Each call fires its own KeyStoreAccessor, so the key and the certificate chain come from
   * separate lookups. Each reflects the store at the moment it is called.
   */
  public PrivateKey getPrivateKey() {
    return new KeyStoreAccessor(server, keyAlias).fire().getPrivateKey();
  }

  public Certificate[] getCertificateChain() {
    return new KeyStoreAccessor(server, keyAlias).fire().getCertificates();
  }

  public boolean isShutdownSsl() {
    return ftpConfiguration.getShutdownSsl();
  }

  public boolean isImplicitClientAuth() {
    return ftpConfiguration.getCommandNeedClientAuth();
  }

  public boolean isClientAuthRequired() {
    return ftpConfiguration.getDataNeedClientAuth();
  }

  public String[] getCipherSuites() {
    return ftpConfiguration.getCipherSuites();
  }

}
