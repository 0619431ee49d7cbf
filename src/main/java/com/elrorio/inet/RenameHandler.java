/*
 * For each session, binds this object for one handler type and registers two body codecs; after
 * that, onMessage renames a file inside the client's workspace. The rename resolves both names
 * under the workspace root, runs a permission check through AccountSettingEvent, renames, sends a
 * status-0 IndexedLongCommand and then dispatches a CreateEvent that describes the move. Any
 * Throwable in those steps becomes a status-3 or status-4 reply carrying the request's timestamp.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.AccountSettingEvent;
import com.elrorio.inet.vfs.CreateEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFolder;
import com.elrorio.util.event.PermissionException;

public class RenameHandler extends AbstractCodecHandler
    implements MessageEventHandler4 {

    /**
     * Registered on every session in handle and shared by all instances.
     */
    private static final BodyCodec codecs[];
    
    static Class cachedClass;
    
    private static final String className = decodeString(xorChars(""));

    static {
        codecs = new BodyCodec[] { new ChannelMessageSerializer(), new LongIntMessageCodec() };
    }

    public RenameHandler() {

    }

    public void handle(ContextEvent2 cse) {

        SessionContext client = cse.getClient();
        // The handler class is loaded on first use and cached in the package-visible cachedClass.
        client.bind( (cachedClass==null) ? (cachedClass = loadClass(className)) : cachedClass, this);
        registerAll(client, codecs);
    }

    public void onMessage(ChannelMessage2 source) {

        SessionContext client = source.getClient();
        try {
            VirtualFolder root = getWorkspace(client);
            // The source comes from getUsername and the target from getPassword, both resolved
            // relative to the workspace root.
            VirtualFile from = root.getChild(source.getUsername());
            VirtualFile to = root.getChild(source.getPassword());
            // Runs before rename, so a check that throws leaves the rename undone and is reported
            // through sendError.
            checkPermission(client, from, to);
            from.rename(to);
            // The success reply goes out before the CreateEvent is dispatched.
            sendSuccess(client, source.getTimestamp());
            new CreateEvent(client, getAccount(client), from, to, true).dispatch();
        } catch (Throwable t) {
            sendError(client, source.getTimestamp(), t);
        } finally {
            // Runs on success and on failure alike.
            source.setHandled();
        }
    }

    protected void checkPermission(SessionContext client, VirtualFile from, VirtualFile to)
        throws PermissionException {

        // Any exception from execute propagates to the catch in onMessage.
        AccountSettingEvent pe = new AccountSettingEvent(client, getAccount(client), from, to);
        pe.execute();
    }

    protected void sendSuccess(SessionContext client, long timestamp) {

        IndexedLongCommand rt = new IndexedLongCommand(client, timestamp, 0);
        rt.send();
    }

    protected void sendError(SessionContext client, long timestamp, Throwable t) {

        // Status 3 marks a SecurityException or a subclass, 4 marks anything else, and sendSuccess
        // uses 0.
        if (t instanceof SecurityException)
            new IndexedLongCommand(client, timestamp, 3).send();
        else
            new IndexedLongCommand(client, timestamp, 4).send();
    }

    static Class loadClass(String className) {

        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    // Applies the extra XOR used for single-character constants.
    private static char[] xorChars(String str) {

        char chars[] = str.toCharArray();
        if (chars.length == 1) {
            // Applied together with the index-0 key 6 in decodeString.
            chars[0] = (char) (chars[0] ^ 15);
        } // \017
        return chars;
    }

    // XORs each character with a five-value repeating key.
    private static String decodeString(char chars[]) {

        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                default:
                    chars[i] = (char) (chars[i] ^ 15); // '\017'
                    break;
                case 0:
                    chars[i] = (char) (chars[i] ^ 6); // '\006'
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 88); // 'X'
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 35); // '#'
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 89); // 'Y'
                    break;
            }

        }

        return new String(chars).intern();
    }
}
