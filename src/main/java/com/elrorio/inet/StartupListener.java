package com.elrorio.inet;

public class StartupListener extends DeliveryTaskHandler
{
	private static final BodyCodec codecs[] = {
		new TimedPayloadCodec(), new Codec22()
	};

	public void handle(ContextEvent2 event)
	{
		SessionContext session = event.getClient();
        session.bind(boundClass != null ? boundClass : (boundClass = loadClass(strings[2])), this);
		registerAll(session, codecs);
	}

	protected void sendReply(SessionContext context, long id)
	{
		(new EncryptedPayload2(context, id, 8, strings[1], strings[0])).send();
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
			chars[0] ^= 0x40;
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
					key = 3;
					break;
				case 1:
					key = 15;
					break;
				case 2:
					key = 7;
					break;
				case 3:
					key = 36;
					break;
				default:
					key = 64;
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
