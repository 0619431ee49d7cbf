/*
 * A ManagerMsg carrying a non-null array of driver names. createOutgoing fires a GetIdRequest on
 * the context to obtain a new id before building the message, while the constructor takes an id
 * the caller already has, as restore does. accept dispatches the message to a
 * DBDriversMsg$Handler. Unlike the other message classes, strings[0] is the name here and
 * strings[1] is the parameter prefix.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DBDriversMsg extends ManagerMsg
{

    private final String drivers[];

    public static DBDriversMsg createOutgoing(SessionContext ctx, String drivers[])
    {
        // Each call fires a new request, so every outgoing message gets the id that request
        // returns.
        long id = (new GetIdRequest(ctx)).fire().getId();
        return new DBDriversMsg(ctx, id, drivers);
    }

    public DBDriversMsg(SessionContext ctx, long id, String drivers[])
    {
        super(ctx, id);
        // Guards against a null array; the reference is stored and returned without copying.
        Assert.notNull(drivers);
        this.drivers = drivers;
    }

    public String[] getDrivers()
    {
        return drivers;
    }

    public String getName()
    {
        return strings[0];
    }

    public String getParametersString()
    {
        // For example, with id 3 the result is strings[1] followed by "3".
        return strings[1] + id;
    }

    /**
     * Throws ClassCastException if the handler is not a DBDriversMsg$Handler.
     */
    protected void accept(EventHandler handler)
    {
        ((DBDriversMsg$Handler) handler).handle(this);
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
     * Lazily filled by DBDriversMsg$Assembler.getMessageClass.
     */
    static Class dbDriversMsgClass;
    private static final String strings[];

    // Single-char strings get an extra XOR on their only char
    private static char[] toScrambledChars(String s)
    {
        char a[] = s.toCharArray();
        if(a.length == 1)
            a[0] = (char)(a[0] ^ 'X');
        return a;
    }

    // Decodes in place: each char is XORed with a key cycling over five values
    private static String unscramble(char a[])
    {
        // The key depends on i % 5, so position 5 uses the same key as position 0.
        for(int i = 0, len = a.length; i < len; i++)
            a[i] = (char)(a[i] ^ ((char)(i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 'X' : '1' : 'I' : '\033' : 'q')));

        return new String(a).intern();
    }
    /**
     * Placed after the methods, but it still runs at class load and assigns the final array before
     * any instance is used.
     */
    static
    { 
        strings = (new String[] {unscramble(toScrambledChars("")), unscramble(toScrambledChars(""))});
    }
}
