package com.elrorio;

import java.io.File;
import java.io.IOException;

/**
 * Decrypts data with a secret key, and checks its signature when a public key was given.
 */
public interface PgpDecryptionService {

    void decryptFile(File encrypted, File target) throws IOException;

    byte[] decryptBytes(byte[] encrypted) throws IOException;
}
