package com.elrorio;

import java.io.File;

/**
 * Tells that a key pair was exported to a secret and a public key file.
 */
public class KeyExportEvent extends FileSelectionEvent {

    private PgpKeyPairHolder keyPair;
    private String identity;

    public KeyExportEvent(File secretKeyFile, File publicKeyFile, PgpKeyPairHolder keyPair,
                          String identity, char[] password) {
        super(secretKeyFile, publicKeyFile);
        this.keyPair = keyPair;
        this.identity = identity;
    }

    public PgpKeyPairHolder getKeyPair() {
        return keyPair;
    }

    public String getIdentity() {
        return identity;
    }
}
