/*
 * Copies a resource within the session's virtual file system, following the request's destination,
 * overwrite and depth settings. handle(CopyMsg) validates the source and destination paths,
 * chooses the status and delegates to a recursive copy. copy creates target directories through
 * createDirectory and writes file contents after a write-permission check, and it descends into
 * children only when the request depth is infinite. handle(ContextEvent2) must run first to bind
 * this instance to the message class, which is cached in a static field.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.CopyMsg;
import com.elrorio.inet.vfs.DirectoryCreatedEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.WritePermissionRequest;
import com.elrorio.inet.vfs.VirtualFolder;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CopyMsgHandler extends AbstractMessageHandler implements CopyMsg.Handler {
    /**
     * Cached message class, loaded on first use from the name at index 0 of encodedStrings.
     */
    static Class copyMsgClass;
    /**
     * Decoded once at class load: index 0 is the class name given to loadClass, and index 1 is the
     * option key under which that class is stored.
     */
    private static final String[] encodedStrings = {decodeString(toKeyedChars("")), decodeString(toKeyedChars(""))};

    public void handle(ContextEvent2 event) {
        SessionContext client = event.getClient();
        // The class is stored as a session option before the binding, and the conditional loads
        // and caches it on first use.
        client.setOption(encodedStrings[1], copyMsgClass == null ? (copyMsgClass = loadClass(encodedStrings[0])) : copyMsgClass);
        client.bind(copyMsgClass == null ? (copyMsgClass = loadClass(encodedStrings[0])) : copyMsgClass, this);
    }

    public void handle(CopyMsg msg) {
        String path;
        String destination;
        SessionContext client;
        VirtualFile source;
        VirtualFile dest;
        VirtualFolder root;
        HttpServletRequest request;
        HttpServletResponse response;

        request = msg.getRequest();
        response = msg.getResponse();
        try {
            path = getRelativePath(request);
            destination = getDestinationPath(request);
            // A null destination ends the request with 400, and copying onto the source's own path
            // is refused with 403 before either path is resolved.
            if (destination == null) {
                sendError(response, HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            if (destination.equals(path)) {
                sendError(response, HttpServletResponse.SC_FORBIDDEN);
                return;
            }
            client = msg.getClient();
            source = resolvePath(path, client);
            dest = resolvePath(destination, client);
            root = getVFS(client);
            // The checks run in order, a missing source giving 404 and then an existing
            // destination without overwrite giving 412, so copy runs on an existing target only
            // when isOverwrite is true.
            if (!source.exists()) {
                sendError(response, HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            if (dest.exists()) {
                if (!isOverwrite(request)) {
                    sendError(response, HttpServletResponse.SC_PRECONDITION_FAILED);
                    return;
                }
                // An overwritten destination keeps the default status.
                copy(source, dest, root, client, request);
                return;
            }
            // The error map that copy returns is not consulted, so the status depends only on
            // whether the destination existed beforehand.
            copy(source, dest, root, client, request);
            response.setStatus(HttpServletResponse.SC_CREATED);
        } catch (Throwable t) {
            // Any Throwable from the steps above becomes 500; the finally block marks the message
            // handled on every path, including the early returns.
            sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } finally {
            msg.setHandled();
        }
    }

    /**
     * Returns a map from destination raw path to status text for each item whose copy threw. Each
     * recursive call catches its own exceptions, so a failure on one child is recorded and its
     * siblings still get copied. Each child path is the parent raw path followed directly by the
     * entry name, for both the source and the destination.
     */
    private Map copy(VirtualFile sourceFile, VirtualFile destinationFile, VirtualFolder rootFolder, SessionContext client, HttpServletRequest request) {
        FileInfo[] dirEntries;
        String childDestinationPath;
        VirtualFile childDestination;
        VirtualFile child;
        Map errors;

        errors = new HashMap();
        try {
            if (sourceFile.isDirectory()) {
                createDirectory(client, destinationFile);
                // Any depth other than INFINITY stops after creating the destination directory, so
                // the contents of the source directory are not copied.
                if (getDepth(request) != Depth.INFINITY) {
                    return errors;
                }
                // The security check and listing happen after the destination directory is
                // created, so a failure here leaves that directory in place and records an error
                // under its path.
                checkSecurity(sourceFile, request);
                dirEntries = getDirListing(sourceFile, client, request);
                for (int i = 0, n = dirEntries.length; i < n; ++i) {
                    childDestinationPath = destinationFile.getRawPath() + "" + dirEntries[i].getName();
                    childDestination = rootFolder.getChild(childDestinationPath);
                    child = rootFolder.getChild(sourceFile.getRawPath() + "" + dirEntries[i].getName());
                    errors.putAll(copy(child, childDestination, rootFolder, client, request));
                }
                return errors;
            }
            // A file needs write permission on the destination before the source content is read
            // and written to it.
            new WritePermissionRequest(client, getAccount(client), destinationFile).execute();
            setFileContent(destinationFile, getFileContent(sourceFile, client), client);
        } catch (Exception e) {
            // The recorded value is the 500 code as a string, keyed by the destination's raw path.
            errors.put(destinationFile.getRawPath(), String.valueOf(HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
        }
        return errors;
    }

    /**
     * Write permission is checked before the directory is created, and the DirectoryCreatedEvent
     * is dispatched only after creation returns; an exception at any step skips the steps after
     * it.
     */
    private void createDirectory(SessionContext client, VirtualFile destination) throws HandleException, IOException, PermissionException {
        WritePermissionRequest writePermission;
        DirectoryCreatedEvent dirCreatedEvent;

        writePermission = new WritePermissionRequest(client, getAccount(client), destination);
        writePermission.execute();
        destination.createDirectory();
        dirCreatedEvent = new DirectoryCreatedEvent(client, getAccount(client), destination, true);
        dirCreatedEvent.dispatch();
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with the original as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    /**
     * Only a one-character input is XORed with 24; longer input is returned as its plain character
     * array.
     */
    private static char[] toKeyedChars(String input) {
        char[] chars;

        chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (((int) chars[0]) ^ 24);
        }
        return chars;
    }

    // Removes the rotating XOR mask from a string constant.
    private static String decodeString(char[] chars) {
        int i;

        // The key depends on the index modulo 5, e.g. index 3 is XORed with 12 and index 4 with
        // 24; the result is interned.
        for (i = 0; i < chars.length; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 16);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 95);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 81);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 12);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 24);
                    break;
            }
        }
        return new String(chars).intern();
    }
}
