/*
 * Substitutes variables into a workflow event's text and parses the result as a boolean, for
 * events of the primitive boolean type only.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventContext;

public class BooleanVariableSubstitutor extends AbstractVariableSubstitutor
{

    public BooleanVariableSubstitutor(EventContext context)
    {
        super(context);
    }

    protected boolean acceptsType(Class type)
    {
        // Only the primitive boolean type matches here; the Boolean wrapper class does not.
        return type == Boolean.TYPE;
    }

    public Class getValueType()
    {
        return Boolean.TYPE;
    }

    protected Object parseValue(String value)
    {
        // Boolean.valueOf yields true only for "true", in any letter case; any other text, null
        // included, gives false.
        return Boolean.valueOf(value);
    }
}
