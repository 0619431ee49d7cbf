/*
 * Registers this handler with a session for one message class and, when such a message arrives,
 * renders an applet view into that message's response. handle(ContextEvent2) has to run first: it
 * stores the class under two session option keys and binds this instance to it, after which each
 * message of that class reaches handle(AppletUiMsg). The message class is loaded on first use and
 * cached in a static field that all three uses share.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.AppletUiMsg;

public class AppletUiMsgHandler extends AbstractMessageHandler implements AppletUiMsg.Handler {
    /**
     * Cached Class object, filled on first use by loadClass with the name at index 1 of
     * encodedStrings; the null check at each use avoids repeated Class.forName lookups.
     */
    static Class appletUiMsgClass;
    /**
     * Decoded once at class load: index 0 and 2 are option keys, index 1 is the class name to
     * load, and index 3 is the first argument to createAppletView.
     */
    private static final String[] encodedStrings = {decodeString(toKeyedChars("")), decodeString(toKeyedChars("")), decodeString(toKeyedChars("")), decodeString(toKeyedChars(""))};

    public void handle(ContextEvent2 event) {
        SessionContext client = event.getClient();
        client.setOption(encodedStrings[0], appletUiMsgClass == null ? (appletUiMsgClass = loadClass(encodedStrings[1])) : appletUiMsgClass);
        client.setOption(encodedStrings[2], appletUiMsgClass == null ? (appletUiMsgClass = loadClass(encodedStrings[1])) : appletUiMsgClass);
        client.bind(appletUiMsgClass == null ? (appletUiMsgClass = loadClass(encodedStrings[1])) : appletUiMsgClass, this);
    }

    /**
     * The finally block marks the message handled even when building or rendering the view throws,
     * so the exception still propagates but the message is not left unhandled.
     */
    public void handle(AppletUiMsg msg) {
        try {
            createAppletView(encodedStrings[3], msg).render(msg.getRequest(), msg.getResponse());
        } finally {
            msg.setHandled();
        }
    }

    /**
     * A missing class becomes a NoClassDefFoundError whose cause is the original
     * ClassNotFoundException, so callers need no checked-exception handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    /**
     * Returns the characters of input; only a one-character input is XORed with 109 here, and
     * longer input passes to decodeString unchanged.
     */
    private static char[] toKeyedChars(String input) {
        char[] chars;

        chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (((int) chars[0]) ^ 109);
        }
        return chars;
    }

    // Removes the rotating XOR mask from a string constant.
    private static String decodeString(char[] chars) {
        int i;

        // Each character is XORed with a key picked by its index modulo 5, e.g. index 7 gives 7 %
        // 5 = 2 and uses 109; the result is interned so equal constants share one String instance.
        for (i = 0; i < chars.length; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 94);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 91);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 109);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 16);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 109);
                    break;
            }
        }
        return new String(chars).intern();
    }
}
