/*
 * Handles WebDAV MKCOL requests by creating a directory in the session's virtual file system.
 * After handle(ContextEvent2) binds this object to the message class, each request resolves both
 * the target and its parent path. A missing or non-directory parent is rejected with 409, and an
 * absent target is created after a write-permission check. An existing target is answered with 405
 * plus an Allow header listing the methods it supports.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.MkcolMsg;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.vfs.DirectoryCreatedEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.WritePermissionRequest;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MkcolMsgHandler extends AbstractMessageHandler implements MkcolMsg.Handler {

    /**
     * Response header name for the method list sent with 405.
     */
    private static final String ALLOW_HEADER = decodeString(toKeyedChars(""));

    /**
     * Cached message class, loaded through loadClass the first time a session registers this
     * handler.
     */
    static Class mkcolMsgClass;
    /**
     * Index 0 is the message class name passed to loadClass, index 1 the option key set on the
     * session.
     */
    private static final String[] decodedStrings = new String[]{decodeString(toKeyedChars("")),
                                                                decodeString(toKeyedChars(""))};

    // Registers this handler for MKCOL messages on the session
    public void handle(ContextEvent2 c2) {
        SessionContext sc = c2.getClient();
        sc.setOption(decodedStrings[1], mkcolMsgClass == null ? (mkcolMsgClass = loadClass(decodedStrings[0])) : mkcolMsgClass);
        sc.bind(mkcolMsgClass == null ? (mkcolMsgClass = loadClass(decodedStrings[0])) : mkcolMsgClass, this);
    }

    /**
     * A HandleException is answered with 403 and any other Throwable with 500. The finally block
     * marks the message handled on every path, including the early returns.
     */
    public void handle(MkcolMsg msg) {
        HttpServletRequest req = msg.getRequest();
        HttpServletResponse res = msg.getResponse();
        try {
            String absPath = getRelativePath(req);
            String parentAbsPath = getParentPath(absPath);

            SessionContext sc = msg.getSession();
            VirtualFile wd = resolvePath(absPath, sc);
            VirtualFile parentWd = resolvePath(parentAbsPath, sc);
            // A target whose parent is missing or is not a directory cannot be created, which
            // WebDAV reports as 409 Conflict.
            if (parentAbsPath == null || !parentWd.isDirectory()) {
                sendError(res, HttpServletResponse.SC_CONFLICT);
                return;
            }
            if (!wd.exists()) {
                createDirectory(wd, sc);
                res.setStatus(HttpServletResponse.SC_CREATED);
                return;
            }
            // An existing target, file or directory, cannot be created again, so the 405 response
            // carries the methods the target does allow.
            String allowedMethods = getAllowedMethods(wd);
            res.addHeader(ALLOW_HEADER, allowedMethods);
            sendError(res, HttpServletResponse.SC_METHOD_NOT_ALLOWED);
        } catch (HandleException e) {
            this.sendError(res, HttpServletResponse.SC_FORBIDDEN);
        } catch (Throwable t) {
            this.sendError(res, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * The permission request runs first, so a refusal throws before the directory is touched. The
     * created event, with its flag set to true, is dispatched only after createDirectory returns.
     */
    private void createDirectory(VirtualFile wd, SessionContext sc) throws IOException, HandleException, PermissionException {
        new WritePermissionRequest(sc, getAccount(sc), wd).execute();
        wd.createDirectory();
        new DirectoryCreatedEvent(sc, getAccount(sc), wd, true).dispatch();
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
            chars[0] ^= 10;
        }
        return chars;
    }

    // XOR-decodes the characters with a rotating five-value key
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
