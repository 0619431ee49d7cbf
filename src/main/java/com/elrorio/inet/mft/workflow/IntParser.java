/*
 * Substitutor for primitive int targets: acceptsType and getType both name Integer.TYPE, and
 * parseValue converts the text.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventContext;

public class IntParser extends AbstractVariableSubstitutor {

    public IntParser(EventContext context) {
        super(context);
    }

    protected boolean acceptsType(Class type) {
        // Matches only the primitive class, not the Integer wrapper class.
        return type == Integer.TYPE;
    }

    public Class getType() {
        return Integer.TYPE;
    }

    protected Object parseValue(String value) {
        // Throws NumberFormatException for non-decimal or out-of-range text, such as "2147483648".
        return new Integer(value);
    }
}
