package com.elrorio.inet;

public final class ProtocolConstants {
    public static final int MASK = 255;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    public static boolean hasBitTwo(final int n) {
        return (n & 0x2) == 0x2;
    }

    public static boolean isValidType(final int n) {
        return n == 1 || n == 2 || n == 3;
    }

    private ProtocolConstants() {
    }
}
