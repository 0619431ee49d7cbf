/*
 * Codec for type 0x13 bodies made of an unsigned 64-bit number and a length-prefixed byte block,
 * tied to UserAuthRequest. writeBody writes getTimestamp and then the data, and readBody reads
 * them in the same order and passes the number to the constructor as the sequence number.
 * getPayloadClasses loads the payload class by name once and caches it.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SessionMessageCodec implements BodyCodec
{
	public int getTypeId()
	{
		return 0x13;
	}
	
	public Class[] getPayloadClasses()
	{
		// Only the first call looks up the class; later calls reuse targetClass.
		return new Class[] { targetClass == null ? (targetClass = loadClass(className)) : targetClass };
	}
	
	public void writeBody(TimedMessage timedMessage, OutputStream out) throws IOException
	{
		// Any other message type makes this cast throw ClassCastException.
		UserAuthRequest msg = (UserAuthRequest) timedMessage;
		
		LongCodec.writeUInt64(msg.getTimestamp(), out);
		
		ByteBlock.writeBytes(msg.getData(), out);
	}
	
	public TimedMessage readBody(SessionContext context, InputStream in) throws IOException
	{
		// The value written from getTimestamp is read back here and passed as the constructor's
		// sequence number.
		long sequenceNumber = LongCodec.readUInt64(in);
		
		byte[] data = ByteBlock.readBytes(in);
		
		return new UserAuthRequest(context, sequenceNumber, data);
	}
	
	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	
	static Class targetClass;
	private static final String className = unscramble(toScrambled(""));
	
	// Reverses the XOR obfuscation applied to the string constants.
	private static char[] toScrambled(String s)
	{
		char[] cs = s.toCharArray();
		
		// Only a one-character array is changed here, XORed with 117.
		if (cs.length == 1)
			cs[0] ^= 117;
		
		return cs;
	}
	
	private static String unscramble(char[] cs)
	{
		for (int i = 0, length = cs.length; i < length; i++)
		{
			char c = cs[i];
			
			// The keys 23, 60, 94, 29, 117 repeat by index modulo 5.
			switch (i % 5)
			{
				case 0:
					c ^= 23;
					break;
				case 1:
					c ^= 60;
					break;
				case 2:
					c ^= 94;
					break;
				case 3:
					c ^= 29;
					break;
				default:
					c ^= 117;
					break;
			}
			
			cs[i] = c;
		}
		
		return new String(cs).intern();
	}
}
