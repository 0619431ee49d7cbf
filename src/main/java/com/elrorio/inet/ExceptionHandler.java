/*
 * Binds itself to a client session under a class resolved by name and registers two body codecs.
 * It answers requests with EncryptedPayload2 messages: code 0 on success, 3 when the failure is a
 * HandleException, and 4 for any other Throwable. The class name and the response texts all sit in
 * errorMessages, each produced once at class load by decodeString over xorChars.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

/**
 * Handler that answers requests with a success or error response.
 */
public class ExceptionHandler extends FileHandler2 {

    /**
     * Set on the first handle call from errorMessages[3]; later calls reuse it without calling
     * Class.forName.
     */
    static Class cachedClass63;

    private static final BodyCodec[] handlers6 = new BodyCodec[] {
        new ByteArrayMessageSerializer(), new Codec22()
    };

    /**
     * Index 3 holds the bound class name. Indexes 2 and 0 are the first texts for codes 3 and 4.
     * Index 1 is the second text, shared by both error codes.
     */
    private static final String[] errorMessages = new String[]{
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };

    public void handle(ContextEvent2 event) {
        SessionContext client = event.getClient();
        client.bind(cachedClass63 == null ? (cachedClass63 = loadClass(errorMessages[3])) : cachedClass63, this);
        registerAll(client, handlers6);
    }

    protected void dispatchEvent(SessionContext context, long requestId) {
        new EncryptedPayload2(context, requestId, 0, "", "").send();
    }

    /**
     * Sends an error response for a request whose handling failed.
     * @param context {@link SessionContext} object of the client.
     * @param requestId id of the request being answered.
     * @param error the error that occurred while handling the request.
     */
    protected void dispatchError(SessionContext context, long requestId, Throwable error) {
        // Because instanceof is used, subclasses of HandleException also get code 3; every other
        // error, including runtime exceptions, gets code 4.
        if (error instanceof HandleException) {
            new EncryptedPayload2(context, requestId, 3, errorMessages[2], errorMessages[1]).send();
        } else {
            new EncryptedPayload2(context, requestId, 4, errorMessages[0], errorMessages[1]).send();
        }
    }

    /**
     * Wraps the checked ClassNotFoundException in a NoClassDefFoundError with the original as
     * cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a single-character input is altered, XORed with 121; the fresh array is then rewritten
     * by decodeString.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            int value = 121;
            chars[0] = (char)(chars[0] ^ value);
        }

        return chars;
    }

    /**
     * XORs each character with a key cycling through five values by index mod 5, then interns the
     * result.
     */
    private static String decodeString(char[] chars) {
        for(int i = 0; i < chars.length; ++i) {
            int hash;
            switch(i % 5) {
                case 0:
                    hash = 13;
                    break;
                case 1:
                    hash = 124;
                    break;
                case 2:
                    hash = 20;
                    break;
                case 3:
                    hash = 109;
                    break;
                default:
                    hash = 121;
            }

            chars[i] = (char)(chars[i] ^ hash);
        }

        return (new String(chars)).intern();
    }

}
