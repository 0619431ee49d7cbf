/*
 * Wraps an AddressPort in a session-bound Command. Its name and parameter prefix come from a
 * static two-entry label table filled at class load. The parameter text joins the second label
 * with the AddressCodec encoding of the wrapped address, and accept hands the event to a
 * ResponseHandler5.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class CommandEvent extends Command
{
    public CommandEvent(SessionContext ctx, AddressPort addr)
    {
        super(ctx);

        // The address must not be null, and the check runs before the field is assigned.
        Assert.notNull(addr);

        command = addr;
    }

    public AddressPort getCommand()
    {
        return command;
    }

	public String getName()
    {
        return labels[0];
    }

	public String getParametersString()
    {
        // Uses the second label as a prefix for the encoded address, because the first label is
        // reserved for getName.
        return labels[1] + AddressCodec.encode(command);
    }

    /**
     * Olayı verilen işleyiciye iletir.
     * 
     * @param handler olayı işleyecek nesne
     */
	@SuppressWarnings("unchecked")
	protected void accept(EventHandler handler)
    {
        ((ResponseHandler5) handler).handleResponse(this);
    }

    private final AddressPort command;

    static Class cachedClass;

    /**
     * Loads a class by name and turns the checked ClassNotFoundException into a
     * NoClassDefFoundError that keeps the original exception as its cause.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
    /**
     * Filled once during class initialisation: index 0 is the command name and index 1 is the
     * prefix for the parameter text.
     */
    private static final String[] labels = new String[]
    {
    	decodeString(decodeChars("")),
    	decodeString(decodeChars(""))
    };
	/**
	 * Returns the text as a char array, XOR-ing the single character with 96 only when the text is
	 * exactly one character long.
	 */
	private static char[] decodeChars(String text)

	{

        char ascii[] = text.toCharArray();

        if (ascii.length == 1)

            ascii[0] ^= 96;

        return ascii;
    }



    /**
     * XORs each character in place with a mask chosen by position modulo 5 (65, 63, 35, 20, then
     * 96) and returns the interned string. For example, position 7 uses the mask for 7 % 5 = 2,
     * which is 35.
     */
    private static String decodeString(char p[])

	{

    	char[] ascii = p;

    	for (int i = 0, l = ascii.length; i < l;   i++) {

        	int mask = 0;

        	switch (i % 5) {

        	case 0: mask =  65; break;

        	case 1: mask =  63; break;

        	case 2: mask =  35; break;

        	case 3: mask =  20; break;

        	default: mask = 96;

        	}

        	ascii[ i ] = (char)(ascii[i] ^ mask);

    	}

    	return new String(ascii).intern();

	}
}
