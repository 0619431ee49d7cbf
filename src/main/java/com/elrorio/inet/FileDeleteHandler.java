/*
 * Handles a request naming an entry in the session's workspace. For a directory it checks write
 * permission, deletes the entry, replies with status 0 and then dispatches a DeleteCommand; any
 * other entry gets status 4. Anything thrown along the way is answered through sendError, with 3
 * for a HandleException and 4 otherwise, and the finally block marks the event handled on every
 * path. handle binds this object into the context under a class loaded by name and registers the
 * two body codecs.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.DeleteCommand;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.WritePermissionRequest;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

/**
 * File session event handler.
 *
 */
public class FileDeleteHandler extends AbstractCodecHandler
        implements StatusEventHandler {

    /**
     * Shared codec instances registered with every context passed to handle.
     */
    private static final BodyCodec[] handlers = new BodyCodec[] {
            new LongBytesMessageCodec2(),
            new LongIntMessageCodec(),
    };

    public void handle(ContextEvent2 event) {
        SessionContext context = event.getClient();

        // The class is resolved once and cached in handlerClass; later calls reuse it.
        context.bind(handlerClass == null ? (handlerClass = loadClass(handlerClassName)): handlerClass, this);

        registerAll(context, handlers);
    }

    static Class handlerClass;

    public void onStatus(DataEvent2 event) {
        SessionContext context = event.getContext();

        try {
            VirtualFile file = getWorkspace(context).getChild(event.getText());

            if (file.isDirectory()) {
                // The permission check runs before the delete, so a refused check throws into the
                // catch block and nothing is removed.
                checkPermission(context, file);
                file.delete(false);
                sendStatus(context, event.getTimestamp());
                new DeleteCommand(context, getAccount(context), file, true, true).dispatch();
            } else {
                sendError(context, event.getTimestamp(), null);
            }


        } catch (Throwable e) {
            sendError(context, event.getTimestamp(), e);
        } finally {
            event.setHandled();
        }
    }

    protected void checkPermission(SessionContext context, VirtualFile file) throws PermissionException {
        new WritePermissionRequest(context, getAccount(context), file).execute();
    }

    protected void sendStatus(SessionContext context, long id) {
        new IndexedLongCommand(context, id, 0).send();
    }

    /**
     * A null cause, as passed for a non-directory, fails the instanceof test and yields 4.
     */
    protected void sendError(SessionContext context, long id, Throwable e) {
        if (e instanceof HandleException) {
            new IndexedLongCommand(context, id, 3).send();
        } else {
            new IndexedLongCommand(context, id, 4).send();
        }
    }

    private static final char[] xorKeys = {17, 120, 124, 84, 9,};

    private static final String handlerClassName = decodeString(xorChars(""));

    static Class loadClass(String classname) {
        try {
            return Class.forName(classname);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 9;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            chars[i] ^= xorKeys[i % xorKeys.length];
        }
        return new String(chars).intern();
    }
}
