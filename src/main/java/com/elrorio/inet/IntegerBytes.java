package com.elrorio.inet;

/**
 * An int value and its four bytes, most significant first.
 */
public final class IntegerBytes {

    private int value;

    public void setValue(int value) {
        this.value = value;
    }

    public byte[] toBytes() {
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
