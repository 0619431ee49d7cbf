/*
 * Binds this handler to a client session when an event arrives and answers with an encrypted
 * payload. handle resolves a class by name the first time it runs and binds itself under it. It
 * then registers the two body codecs. dispatchEvent sends an EncryptedPayload2 with the given
 * size, code 0 and two empty texts. The class name is computed once, at class initialisation, by
 * passing xorChars output through decodeString.
 */
package com.elrorio.inet;

public class BindHandler extends ChannelHandler2 {

    /**
     * Filled by the first handle call and reused afterwards, so Class.forName runs only while this
     * is still null.
     */
    static Class cachedClass62;
    /**
     * Shared by every instance; handle hands both codecs to registerAll for each client it binds.
     */
    private static final BodyCodec[] handlers5 = new BodyCodec[] {new TimedDataCodec(), new Codec22()};
    private static final String className = decodeString(xorChars(""));

    public void handle(ContextEvent2 evt) {
        SessionContext client = evt.getClient();
        client.bind(cachedClass62 == null ? (cachedClass62 = loadClass(className)) : cachedClass62, this);
        registerAll(client, handlers5);
    }

    protected void dispatchEvent(SessionContext context, long size) {
        new EncryptedPayload2(context, size, 0, "", "").send();
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError carrying the original
     * as its cause, so handle needs no throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character input is changed, XORed with 40; empty or longer inputs come back as
     * they are. toCharArray gives a fresh array, which decodeString then overwrites in place.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            int value = 40;
            chars[0] = (char)(chars[0] ^ value);
        }

        return chars;
    }

    /**
     * XORs each character with one of five keys chosen by index mod 5, so positions 0, 5, 10…
     * share a key; the result is interned.
     */
    private static String decodeString(char[] chars) {
        for(int i = 0; i < chars.length; ++i) {
            int hash;
            switch(i % 5) {
                case 0:
                    hash = 71;
                    break;
                case 1:
                    hash = 76;
                    break;
                case 2:
                    hash = 50;
                    break;
                case 3:
                    hash = 11;
                    break;
                default:
                    hash = 40;
            }

            chars[i] = (char)(chars[i] ^ hash);
        }

        return (new String(chars)).intern();
    }

}
