/*
 * Answers a prepare-upload request by rendering one of two views, chosen by whether the HTTP
 * session holds an attribute whose key is a class name. The ContextEvent2 handler registers this
 * object with the session: it stores the message class as a session option and binds that class to
 * this handler, so later PrepareUploadMsg instances reach handle(PrepareUploadMsg). The check
 * resolves a class by name once, caches it in a static field and uses its fully qualified name as
 * the attribute key. A failed class lookup surfaces as an unchecked NoClassDefFoundError.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.UploadErrorView;
import com.elrorio.inet.mft.transport.web.servlet.view.UploadPreparingView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.PrepareUploadMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.PrepareUploadMsg$Handler;
import com.elrorio.inet.ContextEvent2;

public class PrepareUploadMessageHandler extends AbstractMessageHandler implements PrepareUploadMsg$Handler {

    /**
     * Filled once at class initialisation; index 1 is the option key, index 2 the message class
     * name and index 0 the name of the class whose name keys the session attribute.
     */
    private static final String[] decodedStrings = {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))};

    @Override
    public void handle(ContextEvent2 event) {
        SessionContext session = event.getClient();
        // The class is resolved lazily; the same ternary is repeated for bind, so the first
        // expression fills the cache and the second only reads it.
        session.setOption(decodedStrings[1], cachedPrepareUploadMsgClass == null ?
                (cachedPrepareUploadMsgClass = classForName(decodedStrings[2])) :
                cachedPrepareUploadMsgClass);
        session.bind(cachedPrepareUploadMsgClass == null ?
                (cachedPrepareUploadMsgClass = classForName(decodedStrings[2])) :
                cachedPrepareUploadMsgClass, this);
    }

    @Override
    public void handle(PrepareUploadMsg msg) {
        boolean isAuthenticated = isAuthenticated(msg.getRequestContext());
        // An unauthenticated request gets the error view rather than an exception, and the message
        // is marked handled either way.
        View nextView = isAuthenticated ? new UploadPreparingView() : new UploadErrorView();
        nextView.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    private boolean isAuthenticated(RequestContext requestContext) {
        // Only presence is tested; any non-null attribute value counts as authenticated.
        return requestContext.getRequest().getSession().getAttribute(getAuthTokenSessionName()) != null;
    }

    private String getAuthTokenSessionName() {
        Class authToken = cachedAuthTokenClass == null ?
                (cachedAuthTokenClass = classForName(decodedStrings[0])) :
                cachedAuthTokenClass;
        // The fully qualified class name is the key, so the lookup succeeds only if the attribute
        // was stored under exactly that name.
        return authToken.getName();
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the original as its cause, then
     * throws it through rethrow so callers need no throws clause; any other Throwable passes
     * through unchanged.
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
        // The cast to T is erased at runtime, so the throwable is thrown as it is; the
        // RuntimeException return type only lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }

    // Applies the single-character XOR step of the string obfuscation
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with 0xa here and then with 112 in decodeString, a
            // net XOR of 122; longer inputs are left unchanged here.
            chars[0] ^= 0xa;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on position modulo 5, for example index 7 gives 7 % 5 = 2 and key
            // 25, and indexes 4 and 9 fall to the default of 10.
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern() makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * Filled lazily on first use and shared by all instances of the handler.
     */
    static Class cachedPrepareUploadMsgClass;
    static Class cachedAuthTokenClass;

}
