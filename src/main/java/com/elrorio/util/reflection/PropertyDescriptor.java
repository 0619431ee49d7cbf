/*
 * Immutable description of a property, made of a non-empty name, a required flag and a field type.
 * When no type is given, the field type defaults to a StringField. It also holds a static flag
 * that the looping methods in this package read when they start.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;

public class PropertyDescriptor {
    private final String propertyName;
    private final boolean required;
    private final FieldType fieldType;
   
    
    public PropertyDescriptor(String propertyName, boolean required) {
        // The default field type is a StringField built with its no-argument constructor.
        this(propertyName, required, new StringField());
    }
   
    public PropertyDescriptor(String propertyName, boolean required, FieldType fieldType) {
        Assert.isValidString(propertyName);
        this.propertyName = propertyName;
        this.required = required;
        // fieldType is not checked and may be stored as null.
        this.fieldType = fieldType;
    }
   
    public String getPropertyName() {
        return propertyName;
    }
   
    public boolean isRequired() {
        return required;
    }
   
    public FieldType getFieldType() {
        return fieldType;
    }
   
    public String toString() {
        return propertyName;
    }
   
    public static boolean loopBreakEnabled;

}
