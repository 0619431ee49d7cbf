/*
 * Describes a boolean field type with a fixed default value, which is false when the no-argument
 * constructor is used.
 */
package com.elrorio.util.reflection.types;

import com.elrorio.util.reflection.FieldType;

public final class BooleanField implements FieldType {

    private final boolean defaultValue;

    public static boolean usageFlag;

    public BooleanField() {
        this(false);
    }

    public BooleanField(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * @return default value for field
     */
    public boolean getDefaultValue() {
        return defaultValue;
    }

}
