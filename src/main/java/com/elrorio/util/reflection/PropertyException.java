/*
 * Checked exception for failed property access that carries the ObjectProperty involved. Its four
 * constructors follow Exception's message and cause forms. No constructor checks the property, so
 * it may be null.
 */
package com.elrorio.util.reflection;

public class PropertyException extends Exception {
   
    public PropertyException(ObjectProperty property) {
        this.property = property;
    }
   
    public PropertyException(String message, ObjectProperty property) {
        super(message);
        this.property = property;
    }
   
    public PropertyException(Throwable cause, ObjectProperty property) {
        super(cause);
        this.property = property;
    }
   
    public PropertyException(String message, Throwable cause, ObjectProperty property) {
        super(message, cause);
        this.property = property;
    }
   
    public ObjectProperty getProperty() {
        return property;
    }
   
    private final ObjectProperty property;
}
