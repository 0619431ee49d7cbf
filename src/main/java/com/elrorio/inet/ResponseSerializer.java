package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ResponseSerializer
	implements CommandCodec
{
	public String getName()
	{
		return strings[1];
	}

	public Class getType()
	{
		return (ShellEvent.cachedClass != null) ? ShellEvent.cachedClass : (ShellEvent.cachedClass = ShellEvent.classForName(strings[4]));
	}

	public String getKeyword()
	{
		return strings[0];
	}

	public boolean isMultiline()
	{
		return true;
	}

	public void write(Command command, OutputStream out) throws IOException
	{
		Assert.areEqual(command.getClass(), getType(), strings[2]);
		TokenIo.writeToken(getName(), strings[3], false, false, out);
	}

	public Command read(SessionContext context, InputStream in) throws IOException
	{
		String tokenName = TokenIo.readToken(in, false, strings[3]);
		return tokenName.equalsIgnoreCase(getName()) ? new ShellEvent(context) : null;
	}

	// Strings are stored XOR-masked with a five-value cycle; a single character gets an extra mask first.
	private static char[] prepare(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x52;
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
					key = 77;
					break;
				case 1:
					key = 40;
					break;
				case 2:
					key = 93;
					break;
				case 3:
					key = 122;
					break;
				default:
					key = 82;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private static final String strings[] = {
		unmask(prepare("")), unmask(prepare("")), unmask(prepare("")), unmask(prepare("")),
		unmask(prepare(""))
	};


}
