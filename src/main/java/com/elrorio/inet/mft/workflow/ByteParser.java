/*
 * Substitutor for primitive byte targets: acceptsType and getType both name Byte.TYPE, and
 * parseValue converts the text.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventContext;

public class ByteParser extends AbstractVariableSubstitutor {

    public ByteParser(EventContext context) {
        super(context);
    }

    protected boolean acceptsType(Class type) {
        // Matches only the primitive class, not the Byte wrapper class.
        return type == Byte.TYPE;
    }

    public Class getType() {
        return Byte.TYPE;
    }

    protected Object parseValue(String value) {
        // Throws NumberFormatException for text outside -128..127, such as "200".
        return new Byte(value);
    }
}
