package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringSerializer2
	implements CommandCodec
{
	public String getName()
	{
		return strings[2];
	}

	public Class getType()
	{
		return (ValueRequestEvent.cachedClass != null) ? ValueRequestEvent.cachedClass : (ValueRequestEvent.cachedClass = ValueRequestEvent.loadClass(strings[1]));
	}

	public String getKeyword()
	{
		return strings[3];
	}

	public boolean isMultiline()
	{
		return true;
	}

	public void write(Command message, OutputStream out) throws IOException
	{
		ValueRequestEvent cmd = (ValueRequestEvent)message;
		TokenIo.writeToken(getName(), strings[0], false, false, out);
		TokenIo.writeToken(cmd.getValue(), strings[0], false, true, out);
	}

	public Command read(SessionContext context, InputStream in) throws IOException
	{
		String tokenName = TokenIo.readToken(in, false, strings[0]);
		if (!tokenName.equalsIgnoreCase(getName()))
		{
			return null;
		} else
		{
			String value = TokenIo.readToken(in, true, strings[0]);
			return new ValueRequestEvent(context, value);
		}
	}

	// Strings are stored XOR-masked with a five-value cycle; a single character gets an extra mask first.
	private static char[] prepare(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x2a;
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
					key = 49;
					break;
				case 1:
					key = 70;
					break;
				case 2:
					key = 38;
					break;
				case 3:
					key = 117;
					break;
				default:
					key = 42;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private static final String strings[] = {
		unmask(prepare("")), unmask(prepare("")), unmask(prepare("")), unmask(prepare(""))
	};
}
