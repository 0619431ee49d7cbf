package com.elrorio;

import java.io.File;
import java.io.IOException;

/**
 * Encrypts data for the holder of a public key, and signs it when a signing key was given.
 */
public interface PgpEncryptionService {

    void encryptFile(File original, File target, boolean integrityProtection, boolean clearSign,
                     boolean ascii) throws IOException;

    byte[] encryptBytes(byte[] original, boolean integrityProtection, boolean clearSign,
                        boolean ascii) throws IOException;
}
