/*
 * Changes the session's working folder in web storage and then re-renders the listing.
 * handle(ContextEvent2) registers this handler with the session for cwdMsgClass and cdupMsgClass,
 * storing each class as a session option and binding it to this instance. handle(CwdMsg) rejects a
 * path that fails StringTools.isValidString, otherwise calls changeDirectory, then renders the
 * inherited list view and marks the message handled. changeDirectory resolves the child folder,
 * checks browsing permission, adds the child and dispatches a CopyCommand from the previous parent
 * to it.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.CwdMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.CwdMsg$Handler;
import com.elrorio.inet.vfs.CopyCommand;
import com.elrorio.inet.vfs.PathUtil;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFolder;
import com.elrorio.util.StringTools;

public class CwdMessageHandler extends AbstractMessageHandler implements CwdMsg$Handler {

    private static final String ERROR_EMPTY_DIR;
    private static final String ERROR_ACCESS_DENIED;
    private static final String ERROR_IO;

    /**
     * For each message class, the class is stored as a session option before this handler is bound
     * to it.
     */
    public void handle(ContextEvent2 event) {
        SessionContext sessionContext = event.getClient();
        sessionContext.setOption(strings[0], cwdMsgClass == null ? (cwdMsgClass = classForName(strings[2])) : cwdMsgClass);
        sessionContext.bind(cwdMsgClass == null ? (cwdMsgClass = classForName(strings[2])) : cwdMsgClass, this);
        sessionContext.setOption(strings[3], cdupMsgClass == null ? (cdupMsgClass = classForName(strings[1])) : cdupMsgClass);
        sessionContext.bind(cdupMsgClass == null ? (cdupMsgClass = classForName(strings[1])) : cdupMsgClass, this);
    }

    public void handle(CwdMsg msg) {
        SessionContext client = msg.getClient();
        String path = msg.getPath();
        ResponseResult result = msg.getResult();
        // A path that fails this check skips changeDirectory entirely and only sets the empty-dir
        // key.
        if (StringTools.isValidString(path)) {
            changeDirectory(client, path, result);
            if (AbstractMessageHandler.sentinel != 0)
                result.setErrorKey(ERROR_EMPTY_DIR);
        } else {
            result.setErrorKey(ERROR_EMPTY_DIR);
        }
        // The listing is rendered whether or not the change succeeded, so the page shows the error
        // key next to the current folder.
        createListView(strings[4], msg).render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    /**
     * Errors from any step are caught here: SecurityException from checkOperationPermission maps
     * to access denied, and anything else, such as a null dir from getChild, maps to the I/O key.
     */
    private void changeDirectory(SessionContext sessionContext, String dirName, ResponseResult result) {
        try {
            VirtualFolder vfs = getVFS(sessionContext);
            VirtualFile dir = vfs.getChild(dirName);
            VirtualFile root = vfs.getParent();
            // The permission check runs before addChild and the CopyCommand, so a refused change
            // leaves the folder unchanged.
            checkOperationPermission(vfs, dir);
            vfs.addChild(dir);
            CopyCommand command = new CopyCommand(sessionContext, getAccount(sessionContext),
                    root, dir, true);
            command.dispatch();
        } catch (SecurityException e) {
            result.setErrorKey(ERROR_ACCESS_DENIED);
        } catch (Throwable e) {
            result.setErrorKey(ERROR_IO);
        }
    }

    /**
     * Looks up the folder at dir's parent path; the change passes if that lookup returns null, if
     * it is the same path as dir, or if that folder allows subdirectory browsing.
     */
    private void checkOperationPermission(VirtualFolder vfs, VirtualFile dir) {
        VirtualFile originalDir = vfs.getChild(PathUtil.getParent(dir.getRawPath()));
        if ((originalDir != null) && !originalDir.isSamePath(dir) && !originalDir.getAccessPermissionsCopy().isSubdirectoriesBrowsingAllowed()) {
            throw new SecurityException();
        }
    }
    /**
     * These fields are null until handle(ContextEvent2) first resolves and caches them through
     * classForName.
     */
    static Class cwdMsgClass;
    static Class cdupMsgClass;
    private static final String[] strings;

    static {
        // Five entries, decoded the same way as the three error constants above them.
        String[] decoded = new String[5];
        ERROR_ACCESS_DENIED = decodeString(xorChars(""));
        ERROR_EMPTY_DIR = decodeString(xorChars(""));
        ERROR_IO = decodeString(xorChars(""));
        decoded[0] = decodeString(xorChars(""));
        decoded[1] = decodeString(xorChars(""));
        decoded[2] = decodeString(xorChars(""));
        decoded[3] = decodeString(xorChars(""));
        decoded[4] = decodeString(xorChars(""));

        strings = decoded;
    }

    static Class classForName(String xrefClassName) {
        try {
            return Class.forName(xrefClassName);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character input is first XORed with 0x17; longer inputs pass through unchanged.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x17;
            return chars;
        } else {
            return chars;
        }
    }

    // reverses the XOR encoding of the string table with a five-char key
    private static String decodeString(char[] chars) {
        // Same scheme as the base class but with this class's own keys; for example, index 6 gives
        // 6 % 5 = 1 and key 117.
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
