/*
 * Value type for short variables: acceptsType matches only the primitive short class, and
 * parseValue turns text into a boxed Short.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventContext;

/**
 * <p>Value type for {@code short} values.</p>
 * 
 * @see AbstractVariableSubstitutor
 */
public class ShortValueType extends AbstractVariableSubstitutor {

    public ShortValueType(EventContext context) {
        super(context);
    }

    protected boolean acceptsType(Class valueType) {
        return valueType == (short.class);
    }

    public Class getValueType() {
        return short.class;
    }

    protected Object parseValue(String value) {
        // Non-numeric or out-of-range text, such as 40000, throws NumberFormatException.
        return (new Short(value));
    }

}
