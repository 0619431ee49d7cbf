package com.elrorio.inet;

public class ShutdownListener extends FileInfoHandler
{
	private static final BodyCodec codecs[] = {
		new IdBytesCodec(), new ArrayPayloadCodec(), new Codec22()
	};

	public void handle(ContextEvent2 event)
	{
		SessionContext session = event.getClient();
		session.bind(boundClass != null ? boundClass : (boundClass = loadClass(strings[0])), this);
		registerAll(session, codecs);
	}

	protected void sendFailure(SessionContext context, long id)
	{
		(new EncryptedPayload2(context, id, 4, strings[1], strings[2])).send();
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
			chars[0] ^= 0x63;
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
					key = 40;
					break;
				case 1:
					key = 71;
					break;
				case 2:
					key = 117;
					break;
				case 3:
					key = 67;
					break;
				default:
					key = 99;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private static final String strings[] = {
		unmask(prepare("")), unmask(prepare("")), unmask(prepare(""))
	};
    static Class boundClass;
}
