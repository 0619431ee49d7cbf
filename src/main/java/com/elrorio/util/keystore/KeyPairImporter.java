/*
 * Contract for producing a KeyPairRecord; JCEKeyPairFile reads it from a key store file.
 */
package com.elrorio.util.keystore;

import java.io.IOException;

public interface KeyPairImporter {

    KeyPairRecord getKeyPair( ) throws IOException;

}
