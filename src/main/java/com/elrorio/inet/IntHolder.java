package com.elrorio.inet;

public class IntHolder extends BaseService {
    public IntHolder(int i) {
        value = i;
    }

    public int getValue() {
        return value;
    }

    private final int value;
}
