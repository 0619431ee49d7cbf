/*
 * Defines a single operation that turns a key pair into a certificate and may fail with any
 * exception.
 */
package com.elrorio.inet.mft.management.client.gui.certificates;

import java.security.KeyPair;
import java.security.cert.Certificate;

public interface CertificateGenerator {

    Certificate generate(KeyPair keyPair) throws Exception;
}
