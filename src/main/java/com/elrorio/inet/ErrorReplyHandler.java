/*
 * Prepares a session to route one event type to this handler and to understand two body codecs,
 * and supplies the replies for success and failure. Both replies are EncryptedPayload2 messages
 * that carry the request timestamp and a status: 0 with empty texts on success, 3 for a
 * HandleException and 4 for any other Throwable. The failure replies carry texts from the strings
 * table.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

public class ErrorReplyHandler extends MakeDirectoryHandler {

    private static final BodyCodec codecs[];
    static Class eventClass;
    private static final String strings[];

    static {
        strings = (new String[] {
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars("")),
                decodeString(xorChars(""))
        });
        codecs = (new BodyCodec[] {
                new RequestSerializer(), new Codec22()
        });
    }

    public ErrorReplyHandler() {
    }

    public void handle(ContextEvent2 cse) {

        SessionContext client = cse.getClient();
        // The event class is loaded on first use and cached in the package-visible eventClass;
        // later sessions reuse it.
        client.bind(eventClass == null ? (eventClass = loadClass10(strings[0])) : eventClass, this);
        registerAll(client, codecs);
    }

    protected void sendReply(SessionContext client, long timestamp) {

        new EncryptedPayload2(client, timestamp, 0, "", "").send();
    }

    protected void sendFailure(SessionContext client, long timestamp, Throwable t) {

        // instanceof also matches subclasses of HandleException. strings[1] is the second text in
        // both failure replies.
        if (t instanceof HandleException)
            new EncryptedPayload2(client, timestamp, 3, strings[3], strings[1]).send();
        else
            new EncryptedPayload2(client, timestamp, 4, strings[2], strings[1]).send();
    }

    static Class loadClass10(String className) {

        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            // Turns the checked ClassNotFoundException into an unchecked Error that keeps the
            // original as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    // Applies the extra XOR used for single-character constants.
    private static char[] xorChars(String str) {

        char chars[] = str.toCharArray();
        if (chars.length == 1) {
            // Applied together with the index-0 key 30 in decodeString.
            chars[0] = (char) (chars[0] ^ 113);
        } // q
        return chars;
    }

    // XORs each character with a five-value repeating key.
    private static String decodeString(char chars[]) {

        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                default:
                    chars[i] = (char) (chars[i] ^ 113); // 'q'
                    break;
                case 0:
                    chars[i] = (char) (chars[i] ^ 30); // '\036'
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 73); // 'I'
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 2); // '\002'
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 45); // '-'
                    break;
            }

        }

        return new String(chars).intern();
    }
}
