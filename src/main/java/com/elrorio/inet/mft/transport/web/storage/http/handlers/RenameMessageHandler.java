/*
 * Renames an entry in a session's virtual file system and then renders a list view. Registration
 * follows the same pattern: the ContextEvent2 handler stores the RenameMsg class as a session
 * option and binds that class to this object. When both names are present, rename resolves them as
 * children of one folder, runs a permission event, renames, records a success key carrying both
 * names and dispatches a CreateEvent. A PermissionException yields the access-denied key and any
 * other exception the I/O key. The list view is rendered whatever the outcome, so the result
 * reaches the user only through the ResponseResult.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.storage.http.messages.RenameMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.RenameMsg$Handler;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.vfs.AccountSettingEvent;
import com.elrorio.inet.vfs.CreateEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFolder;
import com.elrorio.util.event.PermissionException;

public class RenameMessageHandler extends AbstractMessageHandler implements RenameMsg$Handler {

    /**
     * Keys stored on the ResponseResult, not display texts; SUCCESS_MSG is paired with the source
     * and destination names as its two arguments.
     */
    private static final String ERROR_ACCESS_DENIED = decodeString(xorChars(""));
    private static final String ERROR_IO = decodeString(xorChars(""));
    private static final String ERROR_EMPTY_FILENAME = decodeString(xorChars(""));
    private static final String SUCCESS_MSG = decodeString(xorChars(""));

    /**
     * Index 0 is the option key, index 1 the message class name and index 2 the name handed to
     * createListView.
     */
    private final static String[] decodedStrings = {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))};

    @Override
    public void handle(ContextEvent2 event) {
        SessionContext session = event.getClient();
        session.setOption(decodedStrings[0], cachedRenameMsgClass == null ?
                (cachedRenameMsgClass = classForName(decodedStrings[1])) :
                cachedRenameMsgClass);
        session.bind(cachedRenameMsgClass == null ? (cachedRenameMsgClass = classForName(decodedStrings[1])) : cachedRenameMsgClass, this);
    }

    @Override
    public void handle(RenameMsg msg) {
        SessionContext session = msg.getSession();
        String source = msg.getSource();
        String destination = msg.getDestination();
        ResponseResult result = msg.getResult();
        // If either name is null, the empty-filename error key is set on the result.
        if (source == null || destination == null) {
            result.setErrorKey(ERROR_EMPTY_FILENAME);
            if (AbstractMessageHandler.sentinel != 0) {
                rename(session, source, destination, result);
            }
        } else {
            rename(session, source, destination, result);
        }

        View nextView = createListView(decodedStrings[2], msg);
        nextView.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    private void rename(SessionContext session, String source, String destination, ResponseResult result) {
        try {
            // Both names are resolved against the same folder returned by getVFS.
            VirtualFolder vfs = getVFS(session);
            VirtualFile sourceFile = vfs.getChild(source);
            VirtualFile destinationFile = vfs.getChild(destination);
            // The permission check runs before the rename, so a denial throws PermissionException
            // and the rename is never attempted.
            checkOperationPermission(session, sourceFile, destinationFile);
            sourceFile.rename(destinationFile);
            // The success key is set only after rename returns; if rename throws, the result
            // receives an error key instead.
            result.setSuccessKey(SUCCESS_MSG, new String[]{source, destination});
            // This runs after the success key is set, so an exception from dispatch reaches the
            // generic catch and ERROR_IO is set although the rename has already happened.
            new CreateEvent(session, getAccount(session), sourceFile, destinationFile, true).dispatch();
        } catch (PermissionException e) {
            result.setErrorKey(ERROR_ACCESS_DENIED);
        } catch (Exception e) {
            result.setErrorKey(ERROR_IO);
        }

    }

    /**
     * Protected, so subclasses can replace the check; the current version executes an
     * AccountSettingEvent, which signals a denial by throwing PermissionException.
     */
    protected void checkOperationPermission(SessionContext session, VirtualFile source, VirtualFile destination) throws PermissionException {
        new AccountSettingEvent(session, getAccount(session), source, destination).execute();
    }

    /**
     * Converts ClassNotFoundException to NoClassDefFoundError with the original as cause and
     * throws it unchecked through rethrow.
     */
    static Class classForName(String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased cast lets a checked throwable escape without a throws clause.
        throw (T) thrown;
    }

    // Applies the single-character XOR step of the string obfuscation
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // For a one-character input the net XOR is 0x41 ^ 38 = 103.
            chars[0] ^= 0x41;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys repeat every five characters, for example index 8 gives 8 % 5 = 3 and key 77.
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Resolved on first use by either expression in handle(ContextEvent2) and shared by all
     * instances.
     */
    static Class cachedRenameMsgClass;

}
