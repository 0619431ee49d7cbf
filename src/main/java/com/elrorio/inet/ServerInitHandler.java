/*
 * On a ContextEvent2, binds itself in the session context under the type named by strings[2] and
 * registers three body codecs, the first a TimedDataSerializer. sendFailure sends an
 * EncryptedPayload2 with code 4 for the given id, built from two fixed texts.
 */
package com.elrorio.inet;

/**
 * Binds itself to the session context and registers its body codecs.
 */
public class ServerInitHandler extends FileRetrieveHandler
{
	/**
	 * Static and shared by all instances; registered into every context that handle receives.
	 */
	private final static BodyCodec []handlers = new BodyCodec[] {
		new TimedDataSerializer(),
		new TimedPayloadCodec(),
		new Codec22()
	};

    public void handle(ContextEvent2 event)
    {
	    SessionContext client = event.getClient();
	    
        // The type is loaded by name once and cached in the static bindingType.
        client.bind((bindingType == null ? (bindingType = loadClass(strings[2])) : bindingType), this);
        
        registerAll(client, handlers);
    }

    protected void sendFailure(SessionContext client, long id)
    {
        new EncryptedPayload2(client, id, 4, strings[1], strings[0]).send();
    }

	static Class bindingType;
	private static final String strings[] = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    /**
     * A missing class surfaces as NoClassDefFoundError carrying the lookup failure as its cause.
     */
    static Class loadClass(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
  			
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x1f;
        return chars;
    }

    /**
     * Each char is XORed with a key chosen by its index modulo 5, and the result is interned.
     */
    private static String decodeString(char chars[]) {
        for(int j = 0; j < chars.length; j++)
            switch(j % 5) {
            default:
                chars[j] ^= 0x1f;
                break;

            case 1: // '\001'
                chars[j] ^= 4;
                break;

            case 2: // '\002'
                chars[j] ^= 'm';
                break;

            case 3: // '\003'
                chars[j] ^= 'w';
                break;

            case 0: // '\0'
                chars[j] ^= 'y';
                break;
            }

        return (new String(chars)).intern();
    }

}
