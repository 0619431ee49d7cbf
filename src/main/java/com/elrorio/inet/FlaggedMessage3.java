/*
 * A path-based packet that adds a FlaggedOptions value. readFrom reads a 32-bit request id, a text
 * path and the options, builds the message and stores the id through setValue. writeTo writes the
 * superclass part and then the options, and toString appends label and the options to the
 * superclass text.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FlaggedMessage3 extends PathPacket
{
	public static Packet readFrom(InputStream in) throws IOException
	{
		// This read order must match what super.writeTo and flags.write produce.
		long requestId = LongCodec.readUInt32(in);
		
		String path = ByteBlock.readText(in);
		
		// read2's result is cast, so any other type throws ClassCastException.
		FlaggedOptions flags = (FlaggedOptions) com.elrorio.inet.FlaggedOptions.read2(in);
		
		Packet flaggedMessage = new FlaggedMessage3(path, flags);
		flaggedMessage.setValue(requestId);
		return flaggedMessage;
	}
	
	public FlaggedMessage3(String path, FlaggedOptions flags)
	{
		super(path);
		// flags must be non-null, because writeTo and toString use it without a check.
		Assert.notNull(flags);
		this.flags = flags;
	}
	
	public FlaggedOptions getFlags()
	{
		return flags;
	}
	
	public void writeTo(OutputStream out) throws IOException
	{
		super.writeTo(out);
		
		flags.write(out);
	}
	
	public String toString()
	{
		return super.toString() + label + flags;
	}
	
	private final FlaggedOptions flags;
	
	private static final String label = decode(toChars(""));
	
	// Reverses the XOR obfuscation applied to the string constants.
	private static char[] toChars(String s)
	{
		char[] cs = s.toCharArray();
		
		// Only a one-character array is changed here, XORed with 28.
		if (cs.length == 1)
			cs[0] ^= 28;
		
		return cs;
	}
	
	private static String decode(char[] cs)
	{
		for (int i = 0, length = cs.length; i < length; i++)
		{
			char c = cs[i];
			
			// The keys 99, 108, 116, 107, 28 repeat by index modulo 5.
			switch (i % 5)
			{
				case 0:
					c ^= 99;
					break;
				case 1:
					c ^= 108;
					break;
				case 2:
					c ^= 116;
					break;
				case 3:
					c ^= 107;
					break;
				default:
					c ^= 28;
					break;
			}
			
			cs[i] = c;
		}
		
		return new String(cs).intern();
	}
}
