/*
 * A ManagerMsg carrying a non-null array of IPAccessRule. Its name and parameter text come from
 * two constants decoded at class load. accept dispatches the message to an AccessRulesMsg$Handler.
 * The static loadClass and accessRulesMsgClass serve the assembler's getMessageClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class AccessRulesMsg extends ManagerMsg
{

    private final IPAccessRule[] rules;

    public AccessRulesMsg(SessionContext context, long id, IPAccessRule[] rules)
    {
        super(context, id);
        // Guards against a null array; the array reference is stored and returned as is, so later
        // changes by the caller show through getRules.
        Assert.notNull(rules);
        this.rules = rules;
    }

    public IPAccessRule[] getRules()
    {
        return rules;
    }

    public String getName()
    {
        return strings[1];
    }

    public String getParametersString()
    {
        // For example, with id 7 the result is strings[0] followed by "7".
        return strings[0] + id;
    }

    /**
     * Throws ClassCastException if the handler does not implement AccessRulesMsg$Handler.
     */
    protected void accept(EventHandler handler)
    {
        ((AccessRulesMsg$Handler) handler).handle(this);
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
    /**
     * Lazily filled by AccessRulesMsg$Assembler.getMessageClass.
     */
    static Class accessRulesMsgClass;
    private static final String strings[];

    static
    { 
        // Index 0 is the parameter prefix and index 1 is the name.
        strings = (new String[] {unscramble(toScrambledChars("")), unscramble(toScrambledChars(""))});
    }

    // Single-char strings get an extra XOR on their only char
    private static char[] toScrambledChars(String s)
    {
        char a[] = s.toCharArray();
        if(a.length == 1)
            a[0] = (char)(a[0] ^ ',');
        return a;
    }

    // Decodes in place: each char is XORed with a key cycling over five values
    private static String unscramble(char a[])
    {
        // The key depends on i % 5, so position 5 uses the same key as position 0.
        for(int i = 0, len = a.length; i < len; i++)
            a[i] = (char)(a[i] ^ (char)(i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? ',' : '`' : '\033' : 'X' : '%'));

        return new String(a).intern();
    }
}
