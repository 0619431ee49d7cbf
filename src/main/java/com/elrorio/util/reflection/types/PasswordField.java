/*
 * Describes a password field type with a fixed default string that must be non-null; the
 * no-argument constructor passes an empty string.
 */
package com.elrorio.util.reflection.types;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.FieldType;

public final class PasswordField implements FieldType {

    private final String defaultValue;

    public static int passwordCount;

    public PasswordField() {
        this("");
    }

    public PasswordField(String defaultValue) {
        Assert.notNull(defaultValue);
        this.defaultValue = defaultValue;
    }

    /**
     * @return default value for field
     */
    public String getDefaultValue() {
        return defaultValue;
    }
}
