package com.elrorio.inet;

/**
 * Encryption transformation primitive.
 */
public interface BlockCipher {

    /**
     * Returns block size of this cipher, i.e. number of bytes the cipher
     * processes at one transformation.
     */
    int getBlockSize();

    /**
     * Processes bytes of the input buffer and places the result into the
     * output buffer.
     *
     * @param inputBuffer  input buffer.
     * @param inputOffset  offset in input buffer.
     * @param inputLen     length (in bytes) to use in input buffer.
     * @param outputBuffer output buffer.
     * @param outputOffset offset in output buffer.
     */
    void process(final byte[] inputBuffer, final int inputOffset,
                 final int inputLen, final byte[] outputBuffer, final int outputOffset);

}
