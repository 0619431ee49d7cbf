package com.elrorio;

/**
 * A message digest that takes its input in parts.
 */
public interface Digest {

    void update(byte[] data, int offset, int length);

    /**
     * Pads the input, computes the digest and resets the digest for new input.
     *
     * @return the digest
     */
    byte[] finish();
}
