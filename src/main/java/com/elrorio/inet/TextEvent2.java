/*
 * A session Command carrying one text string. Its name is labels[1], its parameter string is
 * labels[0] followed by the text, and accept hands the event to a TransferHandler3.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class TextEvent2 extends Command
{
    public TextEvent2(SessionContext ctx, String pText)
    {
        super(ctx);

        // The text is checked with isValidString before it is assigned, so the field only holds
        // text that passed.
        Assert.isValidString(pText);

        text = pText;
    }

    public String getText()
    {
        return text;
    }

    /**
     * Komut adı.
     *
     * @return string
     */
	public String getName()
    {
        return labels[1];
    }

	public String getParametersString()
    {
        // labels[0] serves as the prefix placed before the stored text.
        return labels[0] + text;
    }

    /**
     * Olayı verilen işleyiciye iletir.
     * 
     * @param handler olayı işleyecek nesne
     */
	@SuppressWarnings("unchecked")
	protected void accept(EventHandler handler)
    {
        ((TransferHandler3) handler).handleTransfer(this);
    }

    private final String text;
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
     * Index 0 is the parameter prefix and index 1 the command name.
     */
    private static final String[] labels = new String[]
    {

    	decodeString(decodeChars("")),

    	decodeString(decodeChars(""))

    };
	/**
	 * Returns the text as chars, XOR-ing the single character with 38 only when the text is one
	 * character long.
	 */
	private static char[] decodeChars(String text)

	{

        char ascii[] = text.toCharArray();

        if (ascii.length == 1)

            ascii[0] ^= 38;

        return ascii;
    }



    /**
     * XORs each character in place with a mask chosen by position modulo 5 (83, 58, 66, 78, then
     * 38) and returns the interned string.
     */
    private static String decodeString(char p[])

	{

    	char[] ascii = p;

    	for (int i = 0, l = ascii.length; i < l;   i++) {

        	int mask = 0;

        	switch (i % 5) {

        	case 0: mask =  83; break;

        	case 1: mask =  58; break;

        	case 2: mask =  66; break;

        	case 3: mask =  78; break;

        	default: mask = 38;

        	}

        	ascii[ i ] = (char)(ascii[i] ^ mask);

    	}

    	return new String(ascii).intern();

	}
}
