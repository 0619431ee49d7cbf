/*
 * Encodes and decodes type 0x1e messages whose body is one byte block. write casts the command to
 * BytesParameter and writes its bytes through BigIntegerValue, and read wraps the bytes it reads
 * back in a new BytesParameter bound to the session context. getMessageClasses loads the message
 * class by name on its first call and keeps it in a static field.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ChannelMessageCodec implements MessageCodec5
{
	public int getType()
	{
		return 0x1e;
	}
	
	public Class[] getMessageClasses()
	{
		// The loaded class is cached in targetClass, so only the first call does a name lookup.
		return new Class[] { targetClass == null ? (targetClass = loadClass(className)) : targetClass };
	}
	
	public void write(AbstractTimedCommand command, OutputStream out) throws IOException
	{
		// Any command of another type makes this cast throw ClassCastException.
		BytesParameter msg = (BytesParameter) command;
		
		BigIntegerValue.writeBytes(msg.getBytes(), out);
	}
	
	public AbstractTimedCommand read(SessionContext context, InputStream in) throws IOException
	{
		return BytesParameter.createFromBytes(context, BigIntegerValue.readBytes(in));
	}
	
	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			// Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with
			// the original as its cause, so callers need no throws clause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	
	static Class targetClass;
	private static final String className = unscramble(toScrambled(""));
	
	// Reverses the XOR obfuscation applied to the string constants.
	private static char[] toScrambled(String s)
	{
		char[] cs = s.toCharArray();
		
		// Only a one-character array is changed here; empty and longer arrays pass through as they
		// are.
		if (cs.length == 1)
			cs[0] ^= 10;
		
		return cs;
	}
	
	private static String unscramble(char[] cs)
	{
		for (int i = 0, length = cs.length; i < length; i++)
		{
			char c = cs[i];
			
			// Each character's key depends on its index modulo 5, so the keys 10, 25, 104, 52, 10
			// repeat every five characters; index 7 gives 7 % 5 = 2 and uses 104.
			switch (i % 5)
			{
				case 0:
					c ^= 10;
					break;
				case 1:
					c ^= 25;
					break;
				case 2:
					c ^= 104;
					break;
				case 3:
					c ^= 52;
					break;
				default:
					c ^= 10;
					break;
			}
			
			cs[i] = c;
		}
		
		// Interning returns the pooled instance for equal text.
		return new String(cs).intern();
	}
	
	
}
