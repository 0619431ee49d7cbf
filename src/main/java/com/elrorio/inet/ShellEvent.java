/*
 * A parameterless session Command: its name is a static label, its parameter text is always empty,
 * and accept passes it to a ResultHandler4.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

public final class ShellEvent extends Command
{
    public ShellEvent(SessionContext ctx)
    {
        super(ctx);
    }

    public String getName()
    {
        return name;
    }

    public String getParametersString()
    {
        return "";
    }

    /**
     * Olayı verilen işleyiciye iletir.
     * 
     * @param handler olayı işleyecek nesne
     */
	protected void accept(EventHandler handler)
    {
        ((ResultHandler4) handler).handle(this);
    }
    /**
     * Computed once at class initialisation and shared by all instances.
     */
    private static final String name =
    	decodeString(decodeChars(""));
	static Class cachedClass;
	/**
	 * Loads a class by name and turns ClassNotFoundException into a NoClassDefFoundError that
	 * keeps it as the cause.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}
	/**
	 * Returns the text as chars, XOR-ing the single character with 126 only when the text is one
	 * character long.
	 */
	private static char[] decodeChars(String text)

	{

        char ascii[] = text.toCharArray();

        if (ascii.length == 1)

            ascii[0] ^= 126;

        return ascii;
    }



    /**
     * XORs each character in place with a mask chosen by position modulo 5 (45, 108, 100, 92, then
     * 126) and returns the interned string.
     */
    private static String decodeString(char p[])

	{

    	char[] ascii = p;

    	for (int i = 0, l = ascii.length; i < l;   i++) {

        	int mask = 0;

        	switch (i % 5) {

        	case 0: mask =  45; break;

        	case 1: mask =  108; break;

        	case 2: mask =  100; break;

        	case 3: mask =  92; break;

        	default: mask = 126;

        	}

        	ascii[ i ] = (char)(ascii[i] ^ mask);

    	}

    	return new String(ascii).intern();

	}
}
