/*
 * Handles WebDAV MOVE requests by renaming a resource within the session's virtual file system.
 * After handle(ContextEvent2) binds this object to the message class, each request takes its
 * source from the request path and its target from getDestinationPath. A missing target is
 * rejected with 400 and a target equal to the source with 403. Otherwise an AccountSettingEvent is
 * executed over both files before the rename, and success is answered with 204.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.MoveMsg;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.vfs.AccountSettingEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MoveMsgHandler extends AbstractMessageHandler implements MoveMsg.Handler {

    /**
     * Cached message class, loaded through loadClass on the first registration.
     */
    static Class moveMsgClass;
    /**
     * Index 0 is the class name for loadClass, index 1 the option key set on the session.
     */
    private static final String[] decodedStrings = new String[]{decodeString(toKeyedChars("")),
                                                                decodeString(toKeyedChars("")),
                                                                };

    // Registers this handler for MOVE messages on the session
    public void handle(ContextEvent2 c2) {
        SessionContext sc = c2.getClient();
        sc.setOption(decodedStrings[1], moveMsgClass == null ? (moveMsgClass = loadClass(decodedStrings[0])) : moveMsgClass);
        sc.bind(moveMsgClass == null ? (moveMsgClass = loadClass(decodedStrings[0])) : moveMsgClass, this);
    }

    /**
     * The finally block marks the message handled on every path, including the early returns after
     * 400 and 403.
     */
    public void handle(MoveMsg moveMsg) {
        HttpServletRequest req = moveMsg.getRequest();
        HttpServletResponse res = moveMsg.getResponse();
        try {
            String from = getRelativePath(req);
            String to = getDestinationPath(req);

            if (to == null) {
                sendError(res, HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            // A move onto the same path string is refused with 403 before either file is resolved.
            if (to.equals(from)) {
                sendError(res, HttpServletResponse.SC_FORBIDDEN);
                return;
            }

            SessionContext sc = moveMsg.getSession();
            VirtualFile fromFile = resolvePath(from, sc);
            VirtualFile toFile = resolvePath(to, sc);
            try {
                // The event is executed before the rename, so a PermissionException from it stops
                // the move with 403. An IOException from either step gives 500.
                new AccountSettingEvent(sc, getAccount(sc), fromFile, toFile).execute();

                fromFile.rename(toFile);
                res.setStatus(HttpServletResponse.SC_NO_CONTENT);
            } catch (PermissionException e) {
                sendError(res, HttpServletResponse.SC_FORBIDDEN);
            } catch (IOException e) {
                sendError(res, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        } catch (Throwable t) {
            sendError(res, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            moveMsg.setHandled();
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
            chars[0] ^= 11;
        }
        return chars;
    }

    // XOR-decodes the characters with a rotating five-value key
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
