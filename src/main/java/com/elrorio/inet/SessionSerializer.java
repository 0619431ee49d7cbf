package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class SessionSerializer implements BodyCodec
{
	public int getTypeId()
	{
		return 2;
	}

	public Class[] getPayloadClasses()
	{
		return (new Class[] {
			(cachedClass != null) ? cachedClass : (cachedClass = loadClass(className))
		});
	}

	public void writeBody(TimedMessage message, OutputStream out) throws IOException
	{
		LongCodec.write(((MapParamEvent)message).getCount(), out);
	}

	public TimedMessage readBody(SessionContext context, InputStream in) throws IOException
	{
		int count = (int)LongCodec.read(in);
		return new MapParamEvent(context, count, new HashMap());
	}

    /**
     * Loads a class by name, reporting a missing class as NoClassDefFoundError.
     */
    static Class loadClass(String classname) {
        try {
            return Class.forName(classname);
        }
        catch (ClassNotFoundException cnfe) {
            NoClassDefFoundError ncdfe = new NoClassDefFoundError();
            ncdfe.initCause(cnfe);
            throw ncdfe;
        }
    }

	// Strings are stored XOR-masked with a five-value cycle; a single character gets an extra mask first.
	private static char[] prepare(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x3d;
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
					key = 10;
					break;
				case 1:
					key = 74;
					break;
				case 2:
					key = 11;
					break;
				case 3:
					key = 54;
					break;
				default:
					key = 61;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	static Class cachedClass;
	private static final String className = unmask(prepare(""));
}
