package com.elrorio;

/**
 * The compression function of the 128-bit digest of {@link BlockDigest}: it folds blocks of
 * sixteen 32-bit words into a state of four words.
 */
public interface DigestEngine {

    int BLOCK_BYTES = 64;

    int BLOCK_WORDS = 16;

    void reset();

    void processBlock(int[] block);

    int getStateA();

    int getStateB();

    int getStateC();

    int getStateD();
}
