/*
 * Contract for producing one CertificateRecord; JCECertificateFile reads it from a key store file.
 */
package com.elrorio.util.keystore;

import java.io.IOException;

public interface CertificateImporter {

    CertificateRecord getCertificate() throws IOException;

}
