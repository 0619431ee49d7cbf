/*
 * Handler that, when a context event arrives, binds itself in the session under a class resolved
 * by name and registers its codecs there. It then reports each request's outcome as an
 * EncryptedPayload2: code 0 with empty texts on success, code 3 for a PermissionException and code
 * 4 for any other failure.
 */
package com.elrorio.inet;

import com.elrorio.util.event.PermissionException;

public class ConnectionInitHandler extends LocalFileTransferHandler {

    /**
     * One codec array, built in the static block, is shared by every session this handler
     * registers.
     */
    private static final BodyCodec[] defaultCodecs;
    static Class cachedClass;
    private static final String[] encodedStrings = {decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars(""))};

    static {
        defaultCodecs = new BodyCodec[]{new MessageSerializer(), new Codec22()};
    }

    public void handle(ContextEvent2 event) {
        SessionContext client = event.getClient();
        // The bound class is loaded once and cached in a static field.
        client.bind(cachedClass == null ? (cachedClass = loadClassByName(encodedStrings[0])) : cachedClass, this);
        registerAll(client, defaultCodecs);
    }

    protected void reportSuccess(SessionContext client, long requestId) {
        new EncryptedPayload2(client, requestId, 0, "", "").send();
    }

    /**
     * Both failure replies carry the fourth decoded string as their last text; only the code and
     * the text before it differ.
     */
    protected void reportFailure(SessionContext client, long requestId, Throwable error) {
        if (error instanceof PermissionException) {
            new EncryptedPayload2(client, requestId, 3, encodedStrings[1], encodedStrings[3]).send();
        } else {
            new EncryptedPayload2(client, requestId, 4, encodedStrings[2], encodedStrings[3]).send();
        }
    }

    static Class loadClassByName(String str) {
        try {
            return Class.forName(str);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] xorChars(String clearText) {
        char[] xorkey = clearText.toCharArray();
        if (xorkey.length == 1) {
            xorkey[0] = (char) (xorkey[0] ^ '_');
        }
        return xorkey;
    }

    private static String decodeString(char[] xorkey) {
        char[] decoded = xorkey;
        for (int i = 0; i < decoded.length; i++) {
            decoded[i] = (char) (decoded[i] ^ ((i % 5 == 0) ? ']' : ((i % 5 == 1) ? 't' : ((i % 5 == 2) ? 'l' : ((i % 5 == 3) ? '}' : '_')))));
        }
        return new String(decoded).intern();
    }
}
