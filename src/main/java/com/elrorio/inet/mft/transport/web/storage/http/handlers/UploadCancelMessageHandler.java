/*
 * Cancels an upload that is being tracked and returns the user to a file list. The ContextEvent2
 * handler registers this object by storing the UploadCancelMsg class as a session option and
 * binding that class to this handler. handle(UploadCancelMsg) looks up the UploadProgressToken for
 * the request context and, if one exists, marks it canceled. The list view is rendered whether or
 * not a token was found.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.storage.http.messages.UploadCancelMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.UploadCancelMsg$Handler;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.inet.ContextEvent2;

public class UploadCancelMessageHandler extends AbstractMessageHandler implements UploadCancelMsg$Handler {

    /**
     * Index 0 names the list view, index 1 is the option key and index 2 the message class name.
     */
    private static final String[] decodedStrings = {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))};

    @Override
    public void handle(ContextEvent2 event) {
        SessionContext session = event.getClient();
        session.setOption(decodedStrings[1], cachedUploadCancelMsgClass == null ?
                (cachedUploadCancelMsgClass = classForName(decodedStrings[2])) :
                cachedUploadCancelMsgClass);
        session.bind(cachedUploadCancelMsgClass == null ?
                (cachedUploadCancelMsgClass = classForName(decodedStrings[2])) :
                cachedUploadCancelMsgClass, this);
    }

    @Override
    public void handle(UploadCancelMsg msg) {
        UploadProgressToken token = UploadProgressToken.getToken(msg.getRequestContext());
        // A null token means nothing is tracked for this request, so only the view is rendered.
        if (token != null) {
            token.setCanceled();
        }
        // This runs on both paths, so a cancel with no active upload still returns the list.
        View nextView = createListView(decodedStrings[0], msg);
        nextView.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Rethrows a failed class lookup as an unchecked NoClassDefFoundError that keeps the original
     * cause.
     */
    static Class classForName(String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Thrown through an erased generic cast, so no throws clause is needed.
        throw (T) thrown;
    }

    // Applies the single-character XOR step of the string obfuscation
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // For a one-character input the net XOR is 0x47 ^ 45 = 106.
            chars[0] ^= 0x47;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys cycle by index modulo 5, for example index 6 gives 6 % 5 = 1 and key 76.
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Resolved on first use and shared by all instances.
     */
    static Class cachedUploadCancelMsgClass;

}
