package com.elrorio;

import java.io.IOException;

/**
 * Checks signatures against the keys of a public key ring.
 */
public interface PgpKeyRing {

    /**
     * @throws IOException if the signature does not match the data
     */
    void verify(byte[] data, byte[] signature) throws IOException;
}
