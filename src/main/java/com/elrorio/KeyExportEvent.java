package com.elrorio;

import java.io.File;

/**
 * Tells that a key pair was exported to a secret and a public key file.
 */
public class KeyExportEvent extends FileSelectionEvent {

    public KeyExportEvent(File secretKeyFile, File publicKeyFile, PgpKeyPairHolder keyPair,
                          String identity, char[] password) {
        super(secretKeyFile, publicKeyFile);
    }
}
