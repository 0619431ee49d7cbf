/*
 * Deletes the virtual-file-system entries named in a delete message and then redraws the file
 * list. The ContextEvent2 handler registers the message class on the client session so later
 * DeleteMsg events reach the DeleteMsg handler. That handler passes the path array to a batch
 * loop. For each path, the loop resolves the entry from the session's VirtualFolder, checks write
 * permission and extra directory rules, deletes the entry and dispatches a DeleteCommand.
 * Exceptions are caught and recorded as error keys on the message's ResponseResult rather than
 * thrown, and the list view is rendered after both branches.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.DeleteMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.DeleteMsg$Handler;
import com.elrorio.inet.vfs.DeleteCommand;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFolder;
import com.elrorio.inet.vfs.WritePermissionRequest;
import com.elrorio.util.event.PermissionException;

public class DeleteMessageHandler extends AbstractMessageHandler implements DeleteMsg$Handler {
    /**
     * Must run before any DeleteMsg can be routed here. The message class named by strings[0] is
     * loaded on first use and cached in deleteMsgClass, so the bind call reuses what setOption
     * loaded; a failed load escapes unchecked from classForName.
     */
    public void handle(ContextEvent2 event) {
        SessionContext session = event.getClient();
        session.setOption(
                strings[1],
                deleteMsgClass == null ? (deleteMsgClass = classForName(strings[0])) : deleteMsgClass
        );
        session.bind(
                deleteMsgClass == null ?
                        (deleteMsgClass = classForName(strings[0])) :
                        deleteMsgClass,
                this);
    }

    /**
     * A null path array skips deletion and only sets error key strings[7]. Either way the list
     * view is then rendered and the event marked handled, so the client still gets a page after an
     * error.
     */
    public void handle(DeleteMsg event) {
        SessionContext session = event.getContext();
        String[] paths = event.getPaths();
        ResponseResult result = event.getResult();
        if (paths != null) {
            delete(session, paths, result);
            if (sentinel != 0) {
                result.setErrorKey(strings[7]);
            }
        } else {
            result.setErrorKey(strings[7]);
        }
        createListView(strings[6], event).render(event.getRequest(), event.getResponse());
        event.setHandled();
    }

    /**
     * Stops at the first path that throws: entries already deleted stay deleted, later paths are
     * not tried, and the exception type picks the error key (strings[2] for PermissionException,
     * strings[5] otherwise). With s zero, {"a"} ends in setSuccessKey(strings[4], "a") and
     * returns, while {"a","b"} ends in setSuccessKey(strings[3]). An empty array deletes nothing
     * but still looks up the folder and reaches strings[3]. A nonzero s stops the loop after one
     * path.
     */
    private void delete(SessionContext session, String[] paths, ResponseResult result) {
        int s = sentinel;
        try {
            VirtualFolder vfs = getVFS(session);
            for (int ix = 0; ix < paths.length; ++ix) {
                delete(session, paths[ix], vfs);
                if (s != 0) {
                    break;
                }
            }
            if (paths.length == 1) {
                result.setSuccessKey(strings[4], paths[0]);
                if (s == 0) {
                    return;
                }
            }
            result.setSuccessKey(strings[3]);
        } catch (PermissionException e) {
            result.setErrorKey(strings[2]);
        } catch (Exception e) {
            result.setErrorKey(strings[5]);
        }
    }

    /**
     * Permission is checked before anything is removed. The directory flag is read before delete
     * so the DeleteCommand reports what the entry was. The command is dispatched only once delete
     * has returned without throwing.
     */
    private void delete(SessionContext session, String path, VirtualFolder vfs) throws Exception {
        VirtualFile file = vfs.getChild(path);
        checkOperationPermission(session, file, vfs);
        boolean isDir = file.isDirectory();
        file.delete(true);

        DeleteCommand deleteCmd = new DeleteCommand(session, getAccount(session), file, isDir, true);
        deleteCmd.dispatch();
    }

    /**
     * Refuses by throwing PermissionException, which the batch loop turns into error key
     * strings[2]. Any entry first passes WritePermissionRequest. A directory is also refused when
     * it has the same path as the folder's parent or matches one of the folder's own children.
     */
    private void checkOperationPermission(SessionContext session, VirtualFile file, VirtualFolder vfs)
            throws PermissionException {
        WritePermissionRequest permChecker = new WritePermissionRequest(session, getAccount(session), file);
        permChecker.execute();

        if (file.isDirectory()) {
            VirtualFile parent = vfs.getParent();
            if (parent.isSamePath(file) || isFileSystemDirectory(vfs, file)) {
                throw new PermissionException("");
            }
        }
    }

    /**
     * Linear scan of vfs.getChildren() by isSamePath that returns true at the first match and
     * false for an empty list.
     */
    private boolean isFileSystemDirectory(VirtualFolder vfs, VirtualFile file) {
        int s = sentinel;
        VirtualFile fileInVfs;
        VirtualFile[] list = vfs.getChildren();
        for (int ix = 0; ix < list.length; ++ix) {
            fileInVfs = list[ix];
            if (fileInVfs.isSamePath(file)) {
                return true;
            }
            if (s != 0) {
                break;
            }
        }
        return false;
    }

    /**
     * Lazily filled static cache of the message class, shared by every instance of this handler.
     */
    static Class deleteMsgClass;

    /**
     * Message keys, option key and view name used above, built once at class initialization
     * through xorChars and decodeString.
     */
    private static final String strings[] = {
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
    };
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, keeping the original as its cause.
     */
    static Class class$0(String arg0) {
        try {
            return Class.forName(arg0);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] xorChars(String arg0) {
        char[] chars = arg0.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 32);
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five keys chosen by index mod 5, so positions 0, 5 and
     * 10 share a key, then returns the interned result. xorChars adds one extra XOR for one-char
     * input.
     */
    private static String decodeString(char[] arg0) {
        for (int ix = 0, len = arg0.length; ix < len; ++ix) {
            int val;
            switch (ix % 5) {
                case 0: {
                    val = 'u' ^ arg0[ix];
                    break;
                }
                case 1: {
                    val = '+' ^ arg0[ix];
                    break;
                }
                case 2: {
                    val = 0x7F ^ arg0[ix];
                    break;
                }
                case 3: {
                    val = '<' ^ arg0[ix];
                    break;
                }
                default: {
                    val = ' ' ^ arg0[ix];
                    break;
                }
            }
            arg0[ix] = (char) val;
        }
        return (new String(arg0)).intern();
    }

    static Class classForName(String name) {
        Class cls = null;
        try {
            cls = class$0(name);
        } catch (Throwable t) {
            throw rethrow(t);
        }
        return cls;
    }

    /**
     * The unchecked cast to the erased T lets any throwable, checked or not, leave unchanged. The
     * RuntimeException return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable cause) throws T {
        throw (T) cause;
    }
}
