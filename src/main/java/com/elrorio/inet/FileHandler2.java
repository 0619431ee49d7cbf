/*
 * Handles a file request by resolving the event's text against the context's workspace. For a
 * non-directory, it checks write permission, deletes the file, and sends a success reply with code
 * 0. It then dispatches a DeleteCommand. A directory, or any throwable along the way, produces an
 * error reply instead: code 3 for HandleException, otherwise 4. The event is marked handled in
 * every case.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.DeleteCommand;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.WritePermissionRequest;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

public class FileHandler2 extends AbstractCodecHandler implements ResponseEventHandler3
{
    public void handle(ContextEvent2 event)
    {
        SessionContext context = event.getClient();
        // Binds this handler under a class looked up by name once and cached in a static field. It
        // then registers the two body codecs on the same context.
        context.bind(cachedClass == null ? (cachedClass = loadClassByName(encodedName)) : cachedClass, this);
        registerAll(context, handlers);
    }

    public void handleFileRequest(MessageEvent2 event)
    {
        SessionContext context = event.getClient();
        try {
            VirtualFile file = getWorkspace(context).getChild(event.getText());
            // A directory is never deleted here; it gets an error reply with a null cause, which
            // dispatchError maps to code 4.
            if (!file.isDirectory()) {
                // The permission request runs before deletion, so a PermissionException skips the
                // delete and reaches the catch block, which sends an error reply.
                sendFileInfo(context, file);
                file.delete(false);

                // The success reply goes out before the DeleteCommand is dispatched, so a throw
                // from the command can still reach the catch and add an error reply.
                dispatchEvent(context, event.getTimestamp());

                DeleteCommand command = new DeleteCommand(context, getAccount(context), file, false, true);
                command.dispatch();
            } else {
                dispatchError(context, event.getTimestamp(), null);
            }
        }
        catch (Throwable t) {
            // Catching Throwable turns even Errors into an error reply instead of letting them
            // escape the handler.
            dispatchError(context, event.getTimestamp(), t);
        }
        finally {
            // The finally block marks the event handled on success, error and directory paths
            // alike.
            event.setHandled();
        }
    }

    protected void sendFileInfo(SessionContext context, VirtualFile file) throws PermissionException
    {
        WritePermissionRequest request = new WritePermissionRequest(context, getAccount(context), file);
        request.execute();
    }

    protected void dispatchEvent(SessionContext context, long timestamp)
    {
        IndexedLongCommand command = new IndexedLongCommand(context, timestamp, 0);
        command.send();
    }

    protected void dispatchError(SessionContext context, long timestamp, Throwable error)
    {
        // A null error, as passed for directories, is not a HandleException and therefore takes
        // the code 4 branch.
        if (error instanceof HandleException) {
            IndexedLongCommand command = new IndexedLongCommand(context, timestamp, 3);
            command.send();
        } else {
            IndexedLongCommand command = new IndexedLongCommand(context, timestamp, 4);
            command.send();
        }
    }


    private static final BodyCodec[] handlers = new BodyCodec[] {
        new ByteArrayMessageSerializer(),
        new LongIntMessageCodec(),
    };

    private static final String encodedName = decodeString(xorChars(""));
    static Class cachedClass;

    static Class loadClassByName(String name)
    {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] xorChars(String str)
    {
        final char[] chars = str.toCharArray();
        // Only a one-character string is flipped with the fixed constant before decoding.
        if (chars.length == 1) {
            chars[0] = (char) ((int) chars[0] ^ 0x3D);
        }
        return chars;
    }

    private static String decodeString(char[] encoded)
    {
        char[] chars = encoded;
        for (int i = 0, len = encoded.length; i < len; i++) {
            // Each character is XORed with the key character at index modulo 5, and the result is
            // interned.
            chars[i] = (char) ((int) chars[i] ^ ("/\u001E3P=").charAt(i % 5));
        }
        return new String(chars).intern();
    }
}
