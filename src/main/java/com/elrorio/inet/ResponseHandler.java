/*
 * Handles a ContextEvent2 by binding itself in the session context under a type loaded by name,
 * then registering three body codecs. sendNotFound and sendFailure each build and send an
 * EncryptedPayload2 for the given id. They differ in the numeric code (2 or 4) and in the first
 * text, and both pass strings[1] as the last argument.
 */
package com.elrorio.inet;

/**
 * Binds itself to the session context, registers its body codecs and sends 
 * not-found or failure replies.
 */
public class ResponseHandler extends FileQueryHandler
{
	/**
	 * Static and shared by all instances; registered into every context that handle receives.
	 */
	private final static BodyCodec []handlers = new BodyCodec[] {
		new ByteDataCodec(),
		new TimedPayloadCodec(),
		new Codec22()
	};

    public void handle(ContextEvent2 event)
    {
	    SessionContext client = event.getClient();
	    
        // The bound type is loaded by the name in strings[3] on first use and cached in
        // bindingType.
        client.bind((bindingType == null ? (bindingType = loadClass(strings[3])) : bindingType), this);
        
        registerAll(client, handlers);
    }

    protected void sendNotFound(SessionContext client, long id)
    {
        new EncryptedPayload2(client, id, 2, strings[0], strings[1]).send();
    }

    protected void sendFailure(SessionContext client, long id)
    {
        new EncryptedPayload2(client, id, 4, strings[2], strings[1]).send();
    }

	static Class bindingType;
    private static final String strings[] = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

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
            chars[0] ^= 0xd;
        return chars;
    }

    /**
     * Each char is XORed with a key chosen by its index modulo 5, and the result is interned.
     */
    private static String decodeString(char chars[]) {
        for(int j = 0; j < chars.length; j++)
            switch(j % 5) {
            default:
                chars[j] ^= 0xd;
                break;

            case 1: // '\001'
                chars[j] ^= 0x7d;
                break;

            case 2: // '\002'
                chars[j] ^= 0x4f;
                break;

            case 3: // '\003'
                chars[j] ^= '&';
                break;

            case 0: // '\0'
                chars[j] ^= 0x7f;
                break;
            }

        return (new String(chars)).intern();
    }
}
