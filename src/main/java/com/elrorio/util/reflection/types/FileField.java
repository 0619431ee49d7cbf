/*
 * Describes a file field type with a fixed default string that must be non-null; the no-argument
 * constructor passes an empty string.
 */
package com.elrorio.util.reflection.types;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.FieldType;

public final class FileField implements FieldType {

    private final String defaultValue;

    public static int fileCount;

    public FileField() {
        this("");
    }

    public FileField(String defaultValue) {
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
