/*
 * Implements an X509 trust manager that accepts every certificate chain: both check methods return
 * without throwing, the two boolean checks always return true, and no issuers are advertised.
 */
package com.elrorio.inet.ssl3;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * TrustManager which trusts all kinds of certificates.
 */
class TrustAllManager
        implements X509TrustManager {
    // TrustManager methods ---------------------------------------------------

    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    public boolean isClientTrusted(X509Certificate[] certificates) {
        return true;
    }

    public boolean isServerTrusted(X509Certificate[] certificates) {
        return true;
    }

    public void checkClientTrusted(X509Certificate[] certificates, String string) {
    }

    public void checkServerTrusted(X509Certificate[] certificates, String string) {
    }

}
