package com.elrorio.inet;

import com.elrorio.inet.transfer.TransferSession;
import com.elrorio.util.Assert;

import java.io.IOException;

public abstract class AbstractSerializer
{
	public AbstractSerializer()
	{
	}

	public abstract Class getType();

	public abstract void write(Command command, TransferSession transfersession) throws IOException;

	protected void checkType(Command command)
	{
		Assert.areEqual(command.getClass(), getType(), message);
	}

	// Strings are stored XOR-masked with a five-value cycle; a single character gets an extra mask first.
	private static char[] prepare(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x75;
		}
		return chars;
	}

	private static String unmask(char[] chars)
	{
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 105;
					break;
				case 1:
					key = 82;
					break;
				case 2:
					key = 36;
					break;
				case 3:
					key = 32;
					break;
				default:
					key = 117;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	protected static final Command SERIALIZER = new NullService();
	public static int counter = 0;
	private final static String message = unmask(prepare(""));

}
