package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.List;

/**
 * A certificate chain in a PKCS#7 file.
 */
public class PKCS7CertifcateChainFile implements CertificateChainImporter {

    private static final String TYPE = "X.509";
    private static final String ENCODING = "PKCS7";

    private final File file;

    public PKCS7CertifcateChainFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public synchronized Certificate[] getCertificateChain() throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            List certificates = CertificateFactory.getInstance(TYPE).generateCertPath(in, ENCODING).getCertificates();
            return (Certificate[]) certificates.toArray(new Certificate[certificates.size()]);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            IOTools.close(in);
        }
    }
}
