package com.elrorio.inet;

public final class PassThroughTransformer implements PayloadFactory {

    public int getId() {
        return 0;
    }

    public ByteStream2 create(byte[] key) {
        return new NullStream();
    }
}
