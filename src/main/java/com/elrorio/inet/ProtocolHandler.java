/*
 * Binds itself to a session under a class that is resolved by name and cached, then registers a
 * DataMessageCodec and a Codec22 on that session. A three-entry string table is built once at
 * class initialization. Entry 2 names the bound class, and entries 0 and 1 are passed to
 * EncryptedPayload2 when sendRequest builds and sends it. The loaded Class lives in a static field
 * shared by all instances.
 */
package com.elrorio.inet;

/**
 * Binds itself to a session and registers its body codecs.
 *
 * @see ChannelDataHandler
 */
public class ProtocolHandler extends ChannelDataHandler {

    /**
     * Each entry is produced by toChars and then decode; the index order matters, because the code
     * reads 2 for binding and 0 and 1 in sendRequest.
     */
    private static final String[] strings =
            new String[]{
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars(""))
            };

    /**
     * Both codecs are shared by every instance and registered on each handle call.
     */
    private static final BodyCodec[] codecs = new BodyCodec[]{
            new DataMessageCodec(), new Codec22()
    };

    public void handle(ContextEvent2 event) {
        SessionContext session = event.getClient();
        // strings[2] is looked up only while boundClass is null; later sessions reuse the cached
        // Class.
        session.bind(
                boundClass == null ?
                        (boundClass = loadClass(strings[2])) : boundClass,
                this);
        registerAll(session, codecs);
    }

    protected void sendRequest(SessionContext session, long id) {
        // Sends right after construction; the id given by the caller and the constant 8 go in
        // ahead of the two table strings.
        new com.elrorio.inet.EncryptedPayload2(
                session,
                id,
                8,
                strings[0],
                strings[1])
                .send();
    }

    static Class boundClass;

    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            // The ClassNotFoundException is wrapped as the cause of an unchecked error, so callers
            // do not declare it.
            throw (NoClassDefFoundError)
                    new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        // Only a one-character input is changed, by XOR with 0xf.
        if (cs.length == 1) {
            cs[0] ^= 0xf;
        }
        return cs;
    }

    /**
     * Restores a string masked with a repeating XOR key.
     */
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            // Key selected by position modulo 5; index 9 gives 9 % 5 = 4, which falls to the
            // default of 15.
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 15;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
