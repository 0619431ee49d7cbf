/*
 * Contract for accepting one CertificateRecord; JCECertificateFile writes it to a key store file.
 */
package com.elrorio.util.keystore;

import java.io.IOException;

public interface CertificateExporter {

    void setCertificate( CertificateRecord certificate ) throws IOException;

}
