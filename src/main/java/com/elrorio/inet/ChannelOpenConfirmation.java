/*
 * Holds a message of type 91 (0x5b) with four unsigned 32-bit fields: recipient channel, sender
 * channel, initial window size and maximum packet size, plus trailing data. readFrom reads the
 * four fields in that order and then takes all bytes the stream reports as available as the data.
 * writeTo writes the superclass part and then the four fields. accept hands the message to the
 * visitor's ChannelOpenConfirmation overload, and toString joins the labels with the field values.
 */
package com.elrorio.inet;

import com.elrorio.inet.hostkey.StreamUtils;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelOpenConfirmation extends Message implements Acceptor
{
	public static ChannelOpenConfirmation readFrom(InputStream in) throws IOException
	{
		Assert.notNull(in);
		
		// The read order must match writeTo: recipient, sender, window, maximum packet.
		long recipientChannel = LongCodec.readUInt32(in);
		
		long senderChannel = LongCodec.readUInt32(in);
		
		long initialWindowSize = LongCodec.readUInt32(in);
		
		long maxPacketSize = LongCodec.readUInt32(in);
		
		// The data length comes from available(). For a ByteArrayInputStream this is every byte
		// left after the 16 bytes of fixed fields, and zero leaves an empty array.
		int nbAvailable = in.available();
		
		byte[] data = new byte[nbAvailable];
		
		StreamUtils.readFully(data, in);
		
		return new ChannelOpenConfirmation(recipientChannel, senderChannel, initialWindowSize, maxPacketSize, data);
	}
	
	public ChannelOpenConfirmation(long recipientChannel, long senderChannel, long initialWindowSize, long maxPacketSize, byte[] data)
	{
		// The 91 passed to Message is the same value as messageType (0x5b).
		super(91);
		
		this.recipientChannel = recipientChannel;
		this.senderChannel = senderChannel;
		this.initialWindowSize = initialWindowSize;
		this.maxPacketSize = maxPacketSize;
		this.data = data;
	}
	
	public void writeTo(OutputStream out) throws IOException
	{
		// The superclass part comes first, and the four fields follow in the order readFrom reads
		// them.
		super.writeTo(out);
		
		LongCodec.writeUInt32(recipientChannel, out);
		
		LongCodec.writeUInt32(senderChannel, out);
		
		LongCodec.writeUInt32(initialWindowSize, out);
		
		LongCodec.writeUInt32(maxPacketSize, out);
	}
	
	public long getRecipientChannel()
	{
		return recipientChannel;
	}
	
	public long getSenderChannel()
	{
		return senderChannel;
	}
	
	public long getInitialWindowSize()
	{
		return initialWindowSize;
	}
	
	public long getMaxPacketSize()
	{
		return maxPacketSize;
	}
	
	public byte[] getData()
	{
		// This returns the stored array itself, so changes made by the caller show up in this
		// message.
		return data;
	}
	
	public void accept(MessageVisitor3 visitor)
	{
		Assert.notNull(visitor);
		
		// Because the static type is ChannelOpenConfirmation, overload resolution picks
		// visit(ChannelOpenConfirmation) rather than visit(Message).
		visitor.visit(this);
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		// labels[3] starts the text, and labels 4, 1, 2 and 0 come before the recipient, sender,
		// window and maximum packet values in that order.
		sb.append(labels[3]);
		
		sb.append(labels[4] + recipientChannel);
		
		sb.append(labels[1] + senderChannel);
		
		sb.append(labels[2] + initialWindowSize);
		
		sb.append(labels[0] + maxPacketSize);
		
		return sb.toString();
	}
	
	private final long recipientChannel;
	private final long senderChannel;
	private final long initialWindowSize;
	private final long maxPacketSize;
	private final byte[] data;
	public static final int messageType = 0x5b;
	
	private static final String[] labels = { unscramble(toScrambled("")), unscramble(toScrambled("")), unscramble(toScrambled("")), unscramble(toScrambled("")), unscramble(toScrambled("")) };
	
	// Reverses the XOR obfuscation applied to the string constants.
	private static char[] toScrambled(String s)
	{
		char[] cs = s.toCharArray();
		
		// Only a single-character array is changed here, XORed with 0x1b; other lengths are
		// returned as they came in.
		if (cs.length == 1)
			cs[0] ^= Integer.parseInt("1b", 16);
		
		return cs;
	}
	
	private static String unscramble(char[] cs)
	{
		for (int i = 0, length = cs.length; i < length; i++)
		{
			char c = cs[i];
			
			// The keys 0x3b, 0x4e, 0x72, 0x19, 0x1b are chosen by index modulo 5; index 5 wraps
			// back to 0x3b.
			switch (i % 5)
			{
				case 0:
					c ^= Integer.parseInt("3b", 16);
					break;
				case 1:
					c ^= Integer.parseInt("4e", 16);
					break;
				case 2:
					c ^= Integer.parseInt("72", 16);
					break;
				case 3:
					c ^= Integer.parseInt("19", 16);
					break;
				default:
					c ^= Integer.parseInt("1b", 16);
					break;
			}
			
			cs[i] = c;
		}
		
		return new String(cs).intern();
	}
}
