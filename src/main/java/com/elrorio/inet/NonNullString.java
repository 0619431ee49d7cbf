package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * Holds a string value that is never null.
 */
public final class NonNullString implements Command {

    private String value;

    /**
     * @param value the value.  This may not be null.
     */
    public NonNullString(String value) {
        Assert.notNull(value);
        this.value = value;
    }

    /**
     * Returns the value.
     */
    public String getValue() {
        return value;
    }

}
