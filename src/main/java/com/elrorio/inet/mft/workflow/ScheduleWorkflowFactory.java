/*
 * Serves a single state class, which is resolved by name, and creates a new
 * ExternalFileUploadBinding trigger for a given domain. isHandledClass compares the class it is
 * given by identity against the target class, which is looked up on first call and cached in the
 * static targetClass. createAction builds a fresh binding on each call. The constructor only
 * passes the event context on to the superclass.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class ScheduleWorkflowFactory extends EventHandlerBase
{

    private static final String className;

    public ScheduleWorkflowFactory(EventContext context)
    {
        super(context);
    }

    protected boolean isHandledClass(Class stateClass)
    {
        // Comparison is by identity, so subclasses of the target class are not handled.
        return stateClass == (targetClass != null ? targetClass : (targetClass = classForName(className)));
    }

    protected AbstractTrigger createAction(Domain domain)
    {
        return new ExternalFileUploadBinding(domain);
    }

    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException x)
        {
            // A missing class becomes an unchecked NoClassDefFoundError with its cause attached.
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(x);
        }
    }

    static Class targetClass;

    private static int keys[] = {
        0x5e, 0x7b, 0x20, 0x7f, 0x55
    };

    static 
    {
        className = decodeString(decodeChars(""));
    }

    private static char[] decodeChars(String s)
    {
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x55;
        return chars;
    }

    // XOR-decodes an encoded string constant
    private static String decodeString(char raw[])
    {
        // Each character is XORed with the key at its index modulo 5, and the result is interned.
        for (int index = 0; index < raw.length; index++)
            raw[index] ^= keys[index % 5];

        return (new String(raw)).intern();
    }

}
