/*
 * A ManagerMsg carrying a non-null Account array and a non-null quota map, both supplied by the
 * caller. Its name and parameter text come from two decoded constants. accept dispatches the
 * message to an AccountsMsg$Handler. The static loadClass and accountsMsgClass serve
 * AccountsMsg$Assembler.getMessageClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.util.Map;

public class AccountsMsg extends ManagerMsg
{

    private final Account accounts[];
    private final Map quotas;

    public AccountsMsg(SessionContext context, long id, Account accounts[], Map quotas)
    {
        super(context, id);
        // Each argument is checked before it is stored; the array and map references are kept
        // without copying, so later changes by the caller show through the getters.
        Assert.notNull(accounts);
        this.accounts = accounts;
        Assert.notNull(quotas);
        this.quotas = quotas;
    }

    public Account[] getAccounts()
    {
        return accounts;
    }

    public Map getQuotas()
    {
        return quotas;
    }

    public String getName()
    {
        return strings[1];
    }

    public String getParametersString()
    {
        // For example, with id 12 the result is strings[0] followed by "12".
        return strings[0] + id;
    }

    /**
     * Throws ClassCastException for a handler that is not an AccountsMsg$Handler.
     */
    protected void accept(EventHandler handler)
    {
        ((AccountsMsg$Handler) handler).handle(this);
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException ex)
        {
            // Keeps the ClassNotFoundException as the cause of the thrown Error.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
    /**
     * Lazily filled by the assembler's getMessageClass.
     */
    static Class accountsMsgClass;
    private static final String[] strings;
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
            a[0] = (char)(a[0] ^ '?');
        return a;
    }

    // Decodes in place: each char is XORed with a key cycling over five values
    private static String unscramble(char a[])
    {
        // The key depends on i % 5, so position 9 uses the same key as position 4.
        for(int i = 0, len = a.length; i < len; i++)
            a[i] = (char)(a[i] ^ ((char)(i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? '?' : '\024' : '?' : '|' : ')')));

        return new String(a).intern();
    }
}
