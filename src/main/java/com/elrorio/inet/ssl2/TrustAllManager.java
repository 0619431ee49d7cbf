/*
 * Implements an X509 trust manager that accepts every certificate chain: both check methods return
 * without throwing and both boolean checks return true.
 */
package com.elrorio.inet.ssl2;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {

  public X509Certificate[] getAcceptedIssuers() {
    // A new empty array each call, so no accepted issuers are listed.
    return new X509Certificate[0];
  }

  public boolean isClientTrusted(X509Certificate[] certificates) {
    return true;
  }

  public boolean isServerTrusted(X509Certificate[] certificates) {
    return true;
  }

  public void checkClientTrusted(X509Certificate[] certificates, String authType) {
  }

  public void checkServerTrusted(X509Certificate[] certificates, String authType) {
  }
}
