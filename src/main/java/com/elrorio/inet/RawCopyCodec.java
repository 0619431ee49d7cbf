/*
 * Block cipher that copies bytes unchanged and reports a block size of 8.
 */
package com.elrorio.inet;

public final class RawCopyCodec implements BlockCipher {

    public int getBlockSize() {
        return 8;

    }

    public void process(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) {
        System.arraycopy(input, inputOffset, output, outputOffset, length);

    }

}
