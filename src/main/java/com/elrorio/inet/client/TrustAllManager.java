/*
 * Implements X509TrustManager so that no certificate check ever throws. Both check methods are
 * empty, both isTrusted methods return true, and the accepted-issuer list is empty.
 */
package com.elrorio.inet.client;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that accepts every certificate.
 */
class TrustAllManager implements X509TrustManager {

  public X509Certificate[] getAcceptedIssuers() {

    return new X509Certificate[0];

  }

  public boolean isClientTrusted(X509Certificate[] cert) {
    return true;
  }

  public boolean isServerTrusted(X509Certificate[] cert) {
    return true;
  }

  public void checkClientTrusted(X509Certificate[] cert, String authType) {
  }

  public void checkServerTrusted(X509Certificate[] cert, String authType) {
  }
}
