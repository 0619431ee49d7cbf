/*
 * Attaches itself to a session and reports the outcome of an operation back to the client as an
 * EncryptedPayload2 with a status code. handle binds this object in the session under a class
 * looked up by name and cached in bindClass, then registers the two body codecs in codecs2. The
 * success and error hooks build a reply from the caller's session and sessionId and send it at
 * once.
 */
package com.elrorio.inet;

public class FailureHandler extends RenameHandler {

    private static final BodyCodec[] codecs2 = new BodyCodec[]{
            new ChannelMessageSerializer(),
            new Codec22()
    };

    private static final String[] strings = new String[]{
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))
    };

    static Class bindClass;

    public void handle(ContextEvent2 e) {
        SessionContext s = e.getClient();
        // Binding happens before codec registration, and the class lookup runs only while
        // bindClass is still null.
        s.bind(bindClass == null ? (bindClass = loadClass(strings[3])) : bindClass, this);
        registerAll(s, codecs2);
    }

    protected void sendSuccess(SessionContext session, long sessionId) {
        new EncryptedPayload2(session, sessionId, 0x0, "", "").send();
    }

    protected void sendError(SessionContext session, long sessionId, Throwable cause) {
        // instanceof also matches subclasses of SecurityException, which get status 0x3; every
        // other failure, including a null cause, gets 0x4.
        if (cause instanceof SecurityException) {
            new EncryptedPayload2(session, sessionId, 0x3, strings[2], strings[0]).send();
        } else {
            new EncryptedPayload2(session, sessionId, 0x4, strings[1], strings[0]).send();
        }
    }

    // Internal utility methods.

    static Class loadClass(String name) {
        // Wraps the checked lookup failure in a NoClassDefFoundError with the original exception
        // as cause.
        try { return Class.forName(name); } catch (ClassNotFoundException e) { throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e); }
    }

    private static char[] xorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            // Only a one-character input gets this extra XOR; longer input is left for
            // decodeString alone.
            cs[0] ^= (char) 0x68;
        }
        return cs;
    }

    // Decodes an XOR-obfuscated string with a five-position key.
    private static String decodeString(char[] s) {
        for (int i = 0, j = s.length; i < j; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 21;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 104;
                    break;
            }
            s[i] ^= (char) key;
        }
        return new String(s).intern();
    }
}
