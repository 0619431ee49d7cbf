package com.elrorio.inet;

import com.elrorio.util.Assert;

public final class StringValue implements Command {
    private String value;

    public StringValue(final String value) {
        Assert.isValidString(value);
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
