/*
 * Contract for supplying a certificate chain, reporting failure as IOException.
 */
package com.elrorio.util.keystore;

import java.io.IOException;
import java.security.cert.Certificate;

public interface CertificateChainImporter {

    Certificate[] getCertificateChain() throws IOException;

}
