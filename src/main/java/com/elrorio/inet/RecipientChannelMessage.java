/*
 * A message of type 0x63 whose only payload is a recipient channel number. writeTo writes the type
 * through Message, then the number through LongCodec; readFrom reads only that number back. It
 * accepts two kinds of visitor and builds toString from two labels.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RecipientChannelMessage extends Message implements Acceptor, Visitable
{
    //mesaj tanımlayıcısı
    public static final int MESSAGE_TYPE = 0x63;

    private final long recipientChannel;

	public static RecipientChannelMessage readFrom(InputStream stream) throws IOException
	{
        Assert.notNull(stream);
        // Only the channel value is read here; the message type is neither read nor checked.
        long channel = LongCodec.read(stream);
        return new RecipientChannelMessage(channel);
    }

    public RecipientChannelMessage(long recipientChannel)
	{
        super(MESSAGE_TYPE);
        this.recipientChannel = recipientChannel;
    }

	public void writeTo(OutputStream stream) throws IOException
	{
        // The base class writes its part first, and the channel must follow it, in the position
        // readFrom expects.
        super.writeTo(stream);
        LongCodec.write(recipientChannel, stream);
	}

	public long getRecipientChannel()
	{
        return recipientChannel;
    }

	@Override
	public void accept(MessageVisitor3 visitor)
	{
        Assert.notNull(visitor);
        // MessageVisitor3 receives the channel as a separate argument as well as the message
        // itself.
        visitor.visit(recipientChannel, this);
    }

	@Override
	public void accept(MessageVisitor2 visitor)
	{
        Assert.notNull(visitor);
        visitor.visit(this);
    }

	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
        buffer.append(strings[0]);
        // The channel is appended after the second label, following the first label.
        buffer.append(strings[1] + recipientChannel);
        return buffer.toString();
    }
    static
    {
        // Assigns the blank final array once at class load; the static block runs before any
        // instance can call toString.
        strings = new String[]{ decodeString(decodeChars("")), decodeString(decodeChars("")) };
    }
	/**
	 * Returns the text as chars, XOR-ing the single character with 0x67 only when the text is one
	 * character long.
	 */
	private static char[] decodeChars(String text)

	{

        char ascii[] = text.toCharArray();

        if (ascii.length == 1)

            ascii[0] ^= 0x67;

        return ascii;
    }



    /**
     * XORs each character in place with a mask chosen by position modulo 5 (83, 54, 121, 42, then
     * 103) and returns the interned string.
     */
    private static String decodeString(char p[])

	{

    	char[] ascii = p;

    	for (int i = 0, l = ascii.length; i < l;   i++) {

        	int mask = 0;

        	switch (i % 5) {

        	case 0: mask =  83; break;

        	case 1: mask =  54; break;

        	case 2: mask =  121; break;

        	case 3: mask =  42; break;

        	default: mask = 103;

        	}

        	ascii[ i ] = (char)(ascii[i] ^ mask);

    	}

    	return new String(ascii).intern();

	}

    private static final String[] strings;

}
