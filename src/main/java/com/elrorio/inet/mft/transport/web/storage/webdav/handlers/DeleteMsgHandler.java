/*
 * Deletes a resource from the session's virtual file system. handle(DeleteMsg) resolves the
 * request path and, if the target exists, removes it through delete and answers 204, otherwise
 * 404. delete checks write permission, refuses the root folder's parent and the root's direct
 * child folders, deletes the target and then dispatches a DeleteCommand. handle(ContextEvent2)
 * binds this instance to the message class, which is loaded on first use into a static field.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.DeleteMsg;
import com.elrorio.inet.vfs.DeleteCommand;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.WritePermissionRequest;
import com.elrorio.inet.vfs.VirtualFolder;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteMsgHandler extends AbstractMessageHandler implements DeleteMsg.Handler {
    static Class deleteMsgClass;
    /**
     * Index 0 is the class name given to loadClass; index 1 is the session option key under which
     * that class is stored.
     */
    private static final String[] encodedStrings = {decodeString(toKeyedChars("")), decodeString(toKeyedChars(""))};

    public void handle(ContextEvent2 event) {
        SessionContext client = event.getClient();
        client.setOption(encodedStrings[1], deleteMsgClass == null ? (deleteMsgClass = loadClass(encodedStrings[0])) : deleteMsgClass);
        client.bind(deleteMsgClass == null ? (deleteMsgClass = loadClass(encodedStrings[0])) : deleteMsgClass, this);
    }

    public void handle(DeleteMsg msg) {
        String path;
        VirtualFile file;
        SessionContext client;
        HttpServletRequest request;
        HttpServletResponse response;

        request = msg.getRequest();
        response = msg.getResponse();
        try {
            path = getRelativePath(request);
            client = msg.getClient();
            file = resolvePath(path, client);
            if (file.exists()) {
                delete(file, client);
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            } else {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }

        } catch (PermissionException p) {
            sendError(response, HttpServletResponse.SC_FORBIDDEN);
            return;
        } catch (Throwable t) {
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            // Runs on every path, including the return inside the permission catch, so the message
            // is always marked handled.
            msg.setHandled();
        }
    }

    private void delete(VirtualFile file, SessionContext client) throws IOException, HandleException, PermissionException {
        boolean folder;
        DeleteCommand deleteCmd;

        // Permission is checked before the protected-folder check or any deletion, so a caller
        // without write access gets 403 even for protected folders.
        WritePermissionRequest writePermission = new WritePermissionRequest(client, getAccount(client), file);
        writePermission.execute();

        assertFileSystemDirectory(getVFS(client), file);
        // isDirectory is read before delete(true) so that DeleteCommand gets the type the item had
        // before it was removed.
        folder = file.isDirectory();
        file.delete(true);
        deleteCmd = new DeleteCommand(client, getAccount(client), file, folder, true);
        deleteCmd.dispatch();
    }

    /**
     * Throws SecurityException for a directory that is the root folder's parent or one of the
     * root's direct children; plain files skip the check.
     */
    private void assertFileSystemDirectory(VirtualFolder rootFolder, VirtualFile folder) {
        if (folder.isDirectory() && (rootFolder.getParent().isSamePath(folder) || isFileSystemDirectory(rootFolder, folder))) {
            throw new SecurityException();
        }
    }

    /**
     * Linear scan of the root's direct children using isSamePath; deeper descendants never match,
     * so only top-level folders count.
     */
    private boolean isFileSystemDirectory(VirtualFolder rootFolder, VirtualFile folder) {
        int i;
        VirtualFile[] dirs;

        for (dirs = rootFolder.getChildren(), i = 0; i < dirs.length; ++i) {
            if (dirs[i].isSamePath(folder)) {
                return true;
            }
        }
        return false;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    /**
     * Only a one-character input is XORed with 12; longer input is returned unchanged.
     */
    private static char[] toKeyedChars(String input) {
        char[] chars;

        chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (((int) chars[0]) ^ 12);
        }
        return chars;
    }

    // Removes the rotating XOR mask from a string constant.
    private static String decodeString(char[] chars) {
        int i;

        // The key cycles every five positions, e.g. index 5 uses the case-0 key 113 again; the
        // result is interned.
        for (i = 0; i < chars.length; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 113);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 40);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 45);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 39);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 12);
                    break;
            }
        }
        return new String(chars).intern();
    }
}
