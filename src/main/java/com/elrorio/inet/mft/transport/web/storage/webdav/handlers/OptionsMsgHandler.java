/*
 * Answers WebDAV OPTIONS requests with capability headers for the requested resource. After
 * handle(ContextEvent2) binds this object to the message class, each request resolves its path and
 * adds three headers. They are a DAV header with a fixed value, an Allow header built by
 * getAllowedMethods for the resolved file, and the header named by MS_AUTHOR_VIA_HEADER. Any
 * failure becomes 500.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.OptionsMsg;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.vfs.VirtualFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OptionsMsgHandler extends AbstractMessageHandler implements OptionsMsg.Handler {

    /**
     * Header names used by handle(OptionsMsg); DAV_HEADER also serves as the value sent under
     * MS_AUTHOR_VIA_HEADER.
     */
    private static final String MS_AUTHOR_VIA_HEADER = decodeString(toKeyedChars(""));
    private static final String ALLOW_HEADER = decodeString(toKeyedChars(""));
    private static final String DAV_HEADER = decodeString(toKeyedChars(""));

    static Class optionsMsgClass;
    /**
     * Index 0 is the DAV header value, index 1 the class name for loadClass, index 2 the option
     * key set on the session.
     */
    private static final String[] decodedStrings = new String[]{decodeString(toKeyedChars("")),
                                                                decodeString(toKeyedChars("")),
                                                                decodeString(toKeyedChars("")),
                                                                };

    // Registers this handler for OPTIONS messages on the session
    public void handle(ContextEvent2 c2) {
        SessionContext sc = c2.getClient();
        sc.setOption(decodedStrings[2], optionsMsgClass == null ? (optionsMsgClass = loadClass(decodedStrings[1])) : optionsMsgClass);
        sc.bind(optionsMsgClass == null ? (optionsMsgClass = loadClass(decodedStrings[1])) : optionsMsgClass, this);
    }

    /**
     * No status is set on success, so the servlet default of 200 applies with an empty body. The
     * finally block marks the message handled whether or not the headers were added.
     */
    public void handle(OptionsMsg msg) {
        HttpServletRequest req = msg.getRequest();
        HttpServletResponse res = msg.getResponse();
        try {
            String absPath = getRelativePath(req);

            SessionContext sc = msg.getSession();
            VirtualFile wd = resolvePath(absPath, sc);
            res.addHeader(DAV_HEADER, decodedStrings[0]);

            // The Allow list is computed from the resolved file, so it can differ between
            // resources.
            String allowedMethods = getAllowedMethods(wd);
            res.addHeader(ALLOW_HEADER, allowedMethods);
            // The value written here is the DAV_HEADER string itself, not decodedStrings[0].
            res.addHeader(MS_AUTHOR_VIA_HEADER, DAV_HEADER);
        } catch (Throwable t) {
            sendError(res, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original as its cause; the
     * cache field stays null, so a later registration retries the load.
     */
    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Single-character strings get an extra XOR with the last key byte
    private static char[] toKeyedChars(String string) {
        // The fresh array from toCharArray is overwritten in place by decodeString.
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 107;
        }
        return chars;
    }

    // XOR-decodes the characters with a rotating five-value key
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes each decoded constant share one instance with any equal string literal.
        return new String(chars).intern();
    }
}
