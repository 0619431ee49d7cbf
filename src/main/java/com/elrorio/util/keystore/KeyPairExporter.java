/*
 * Contract for accepting a KeyPairRecord; JCEKeyPairFile writes it into a key store file.
 */
package com.elrorio.util.keystore;

import java.io.IOException;

public interface KeyPairExporter {

    void setKeyPair( KeyPairRecord keyPair ) throws IOException;

}
