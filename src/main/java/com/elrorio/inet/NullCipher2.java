package com.elrorio.inet;

public final class NullCipher2 implements ExchangeScheme {
    public int getKeySize() {
        return 0;
    }

    public int getBlockSize() {
        return 8;
    }

    public BlockCipher derive(final byte[] array, final byte[] array2) {
        return new RawCopyCodec();
    }

    public BlockCipher derivePublic(final byte[] array, final byte[] array2) {
        return new RawCopyCodec();
    }
}
