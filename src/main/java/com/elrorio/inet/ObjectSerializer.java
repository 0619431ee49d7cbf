/*
 * Codec for type 31 that writes a PublicKeyEvent2 as three blocks and reads three blocks back
 * through PublicKeyEvent2.newFromBytes. The handled class is named by a string constant and is
 * loaded the first time getMessageClasses is called, then kept in cachedClass.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ObjectSerializer implements MessageCodec5
{

    private static final String className;

    public int getType()
    {
        return 31;
    }

	public Class[] getMessageClasses()
	{
		// A fresh array is returned on each call, so callers cannot change what is cached.
		if(cachedClass == null) cachedClass = loadClass(className);
		return new Class[] {cachedClass};
	};

	public void write(final AbstractTimedCommand msg, final OutputStream out)
		throws IOException
	{
		// A message of any other type throws ClassCastException here.
		final PublicKeyEvent2 oreq = (PublicKeyEvent2)msg;
		ByteBlock.writeBytes(oreq.getModulus(), out);
		BigIntegerValue.writeBytes(oreq.getExponent(), out);
		ByteBlock.writeBytes(oreq.getSignature(), out);
	};


	public AbstractTimedCommand read(final SessionContext ctx, final InputStream in)	throws IOException
	{
		return PublicKeyEvent2.newFromBytes(
			ctx, 
			ByteBlock.readBytes(in),
			BigIntegerValue.readBytes(in),
			BigIntegerValue.readBytes(in)
		);
	};


    static Class cachedClass;

    /**
     * A missing class is rethrown as NoClassDefFoundError with the ClassNotFoundException as its
     * cause, so an Error, not a checked exception, leaves getMessageClasses.
     */
    static  Class loadClass(String clsName)
    {
        try {
            return Class.forName(clsName);
        } catch(ClassNotFoundException e) {
            NoClassDefFoundError err = new NoClassDefFoundError();
            err.initCause(e);
            throw err;
        }
    }


    static
    {
        String s[] = new String[1];
        s[0] = unscramble(scramble(""));
        className = s[0];
    }


     private static char[] scramble(String s)
    {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0]^=32;
        return chars;
    }

    // Reverses the XOR mask applied to the string constants.
    private static String unscramble(char[] s)
    {
        // Each char is XORed with the five-character key at index modulo 5, and the result is
        // interned.
        for(int i=0, len=s.length; len>i; i++)
            s[i]^="Aj\026\" ".charAt(i % 5);

        return (new String(s)).intern();
    }

}
