/*
 * Creates a directory in the session's virtual file system from a make-directory message and
 * redraws the file list. The ContextEvent2 handler binds the message class named by strings[0] to
 * this handler. The MakeDirMsg handler rejects a null or empty path; otherwise makeDirectory
 * resolves the path against the VirtualFolder, checks write permission and creates the directory.
 * It then records a success key with the raw path and dispatches DirectoryCreatedEvent. Failures
 * become error keys on the ResponseResult, and the list view is rendered afterwards either way.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.MakeDirMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.MakeDirMsg$Handler;
import com.elrorio.inet.vfs.DirectoryCreatedEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFolder;
import com.elrorio.inet.vfs.WritePermissionRequest;
import com.elrorio.util.event.PermissionException;

public class MakeDirMessageHandler extends AbstractMessageHandler implements MakeDirMsg$Handler {

    /**
     * Loads the class from strings[0] once, caches it in makeDirMsgClass, stores it under option
     * strings[1] and binds it to this instance.
     */
    public void handle(ContextEvent2 event) {
        SessionContext session = event.getClient();
        session.setOption(
                strings[1],
                makeDirMsgClass == null ? (makeDirMsgClass = classForName(strings[0])) : makeDirMsgClass
        );
        session.bind(
                makeDirMsgClass == null ?
                        (makeDirMsgClass = classForName(strings[0])) :
                        makeDirMsgClass,
                this);

    }

    /**
     * Only null and length zero are rejected, so a whitespace-only name still reaches
     * makeDirectory. The list view named by strings[2] is rendered after both branches.
     */
    public void handle(MakeDirMsg event) {
        SessionContext session = event.getContext();
        String path = event.getPath();
        ResponseResult result = event.getResult();
        if (path == null || path.length() == 0) {
            result.setErrorKey(ERROR_EMPTY_DIR_NAME);
            if (sentinel != 0) {
                makeDirectory(session, path, result);
            }
        } else {
            makeDirectory(session, path, result);
        }
        createListView(strings[2], event).render(event.getRequest(), event.getResponse());
        event.setHandled();
    }

    /**
     * Permission is checked before createDirectory, so a refusal creates nothing and sets
     * ERROR_ACCESS_DENIED. The success key is set before DirectoryCreatedEvent is dispatched, so a
     * throw from the dispatch lands in the Throwable catch with the key already set. Catching
     * Throwable also turns Errors into ERROR_IO.
     */
    private void makeDirectory(SessionContext session, String path, ResponseResult result) {
        try {
            VirtualFolder vfs = getVFS(session);

            VirtualFile file = vfs.getChild(path);

            checkOperationPermission(session, file);

            file.createDirectory();
            result.setKey(SUCCESS_MSG, new String[] {file.getRawPath()}, true);

            new DirectoryCreatedEvent(session, getAccount(session), file, true).dispatch();

        } catch (PermissionException e) {
            result.setErrorKey(ERROR_ACCESS_DENIED);
        } catch (Throwable e) {
            result.setErrorKey(ERROR_IO);
        }

    }

    /**
     * Protected, so a subclass can replace the rule. Any PermissionException from execute
     * propagates to makeDirectory.
     */
    protected void checkOperationPermission(SessionContext session, VirtualFile file)
            throws PermissionException {
        WritePermissionRequest permChecker = new WritePermissionRequest(session, getAccount(session), file);
        permChecker.execute();
    }

    static Class makeDirMsgClass;

    /**
     * Class name, option key and view name used above, built once at class initialization.
     */
    private static final String strings[] = {
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
    };

    private static final String ERROR_IO = decodeString(xorChars(""));

    private static final String ERROR_ACCESS_DENIED = decodeString(xorChars(""));

    private static final String SUCCESS_MSG = decodeString(xorChars(""));

    private static final String ERROR_EMPTY_DIR_NAME = decodeString(xorChars(""));
    /**
     * Converts ClassNotFoundException to NoClassDefFoundError with the original as its cause.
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
            chars[0] = (char)(chars[0] ^ 114);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index mod 5 and returns the interned string.
     */
    private static String decodeString(char[] arg0) {
        for (int ix = 0, len = arg0.length; ix < len; ++ix) {
            int val;
            switch (ix % 5) {
                case 0: {
                    val = 'e' ^ arg0[ix];
                    break;
                }
                case 1: {
                    val = 'O' ^ arg0[ix];
                    break;
                }
                case 2: {
                    val = ',' ^ arg0[ix];
                    break;
                }
                case 3: {
                    val = 0x7F ^ arg0[ix];
                    break;
                }
                default: {
                    val = 114 ^ arg0[ix];
                    break;
                }
            }
            arg0[ix] = (char) val;
        }
        return (new String(arg0)).intern();
    }

    /**
     * Any throwable from class$0 leaves through rethrow unchanged and undeclared.
     */
    static Class classForName(String name) {
        Class cls = null;
        try {
            cls = class$0(name);
        } catch (Throwable t) {
            throw rethrow(t);
        }
        return cls;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable cause) throws T {
        throw (T) cause;
    }
}
