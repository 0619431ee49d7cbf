/*
 * Field type for string properties that holds a non-null default value. The no-argument
 * constructor supplies an empty one.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;

public class StringField implements FieldType {
   
    public StringField() {
        this("");
    }
   
    public StringField(String defaultValue) {
        Assert.notNull(defaultValue);
        this.defaultValue = defaultValue;
    }
   
    public String getDefaultValue() {
        return defaultValue;
    }
   
    private String defaultValue;
}
