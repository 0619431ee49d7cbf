/*
 * Contract for receiving a certificate chain, reporting failure as IOException.
 */
package com.elrorio.util.keystore;

import java.io.IOException;
import java.security.cert.Certificate;

public interface CertificateChainExporter {

    void setCertificateChain(Certificate[] chain) throws IOException;

}
