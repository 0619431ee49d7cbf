/*
 * Holds a username and password as encoded bytes, together with an owning session context and a
 * sequence number. fromPacket reads two length-prefixed byte blocks from a HexDataEvent payload,
 * and toPacket writes them back in the same order with the same owner and number. create encodes
 * strings in the labels[0] charset and gets its sequence number from a LongParameter. getUsername
 * and getPassword decode the bytes again on every call.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public final class EncodedCredentials
{
	public static EncodedCredentials fromPacket(HexDataEvent packet)
	{
		SessionContext owner = packet.getContext();
		// The packet id becomes the sequence number, and toPacket passes it back as the id.
		long seqNum = packet.getId();
		
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(packet.getData());
			
			byte[] usernameBytes = ByteBlock.readBytes(bais);
			
			byte[] passwordBytes = ByteBlock.readBytes(bais);
			
			return new EncodedCredentials(owner, seqNum, usernameBytes, passwordBytes);
		}
		catch (Throwable e)
		{
			throw new IllegalArgumentException(labels[3]);
		}
	}
	
	public static EncodedCredentials create(SessionContext owner, String username, String password)
	{
		// The sequence number comes from completing a new LongParameter on the owner.
		return new EncodedCredentials(owner, new LongParameter(owner).complete().getValue(), StringTools.encode(username, labels[0]), StringTools.encode(password,
																																						labels[0]));
	}
	
	public EncodedCredentials(SessionContext owner, long sequenceNumber, byte[] usernameBytes, byte[] passwordBytes)
	{
		// The owner and both arrays must be non-null; sequenceNumber may be any long.
		Assert.notNull(owner);
		this.owner = owner;
		this.sequenceNumber = sequenceNumber;
		
		Assert.notNull(usernameBytes);
		this.usernameBytes = usernameBytes;
		
		Assert.notNull(passwordBytes);
		this.passwordBytes = passwordBytes;
	}
	
	public SessionContext getOwner()
	{
		return owner;
	}
	
	public long getSequenceNumber()
	{
		return sequenceNumber;
	}
	
	public byte[] getUsernameBytes()
	{
		return usernameBytes;
	}
	
	public String getUsername()
	{
		return StringTools.decode(usernameBytes, labels[0]);
	}
	
	public byte[] getPasswordBytes()
	{
		return passwordBytes;
	}
	
	public String getPassword()
	{
		return StringTools.decode(passwordBytes, labels[0]);
	}
	
	public HexDataEvent toPacket()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try
		{
			// The username block comes before the password block, matching the read order in
			// fromPacket.
			ByteBlock.writeBytes(usernameBytes, baos);
			
			ByteBlock.writeBytes(passwordBytes, baos);
			
			return new HexDataEvent(owner, sequenceNumber, baos.toByteArray());
		}
		catch (Exception e)
		{
			// A checked failure from the writes is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
	
	public String toString()
	{
		// Both values are decoded here with the labels[0] charset.
		return labels[2] + getUsername() + labels[1] + getPassword();
	}
	
	private final SessionContext owner;
	private final long sequenceNumber;
	private final byte[] usernameBytes;
	private final byte[] passwordBytes;
	
	private static final String[] labels = { unscramble(toScrambled("")), unscramble(toScrambled("")), unscramble(toScrambled("")), unscramble(toScrambled("")) };
	
	// Reverses the XOR obfuscation applied to the string constants.
	private static char[] toScrambled(String s)
	{
		char[] cs = s.toCharArray();
		
		// Only a one-character array is changed here, XORed with 6.
		if (cs.length == 1)
			cs[0] ^= 6;
		
		return cs;
	}
	
	private static String unscramble(char[] cs)
	{
		for (int i = 0, length = cs.length; i < length; i++)
		{
			char c = cs[i];
			
			// The keys 84, 112, 36, 31, 6 repeat by index modulo 5.
			switch (i % 5)
			{
				case 0:
					c ^= 84;
					break;
				case 1:
					c ^= 112;
					break;
				case 2:
					c ^= 36;
					break;
				case 3:
					c ^= 31;
					break;
				default:
					c ^= 6;
					break;
			}
			
			cs[i] = c;
		}
		
		return new String(cs).intern();
	}
}
