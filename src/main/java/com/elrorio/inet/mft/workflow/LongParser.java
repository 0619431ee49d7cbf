/*
 * Substitutor for primitive long targets: acceptsType and getType both name Long.TYPE, and
 * parseValue converts the text.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventContext;

public class LongParser extends AbstractVariableSubstitutor {

    public LongParser(EventContext context) {
        super(context);
    }

    protected boolean acceptsType(Class type) {
        // Matches only the primitive class, not the Long wrapper class.
        return type == Long.TYPE;
    }

    public Class getType() {
        return Long.TYPE;
    }

    protected Object parseValue(String value) {
        // Throws NumberFormatException for text that is not a decimal long, such as
        // "9223372036854775808" or "1L".
        return new Long(value);
    }
}
