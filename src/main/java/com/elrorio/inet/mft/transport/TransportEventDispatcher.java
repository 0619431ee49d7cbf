/*
 * Relays file-system activity from a client session to the transport event types fired on the
 * Domain. handle(ContextEvent2) registers this one instance on the client context under twelve
 * classes named in the string table. The context then calls the matching handler for each
 * operation. Most handlers cast the event's context to SessionContext and read the connection's
 * local and remote endpoints, the account login, and the file's virtual, formatted and real paths.
 * They build one transport event from those values and fire it. The FileEvent and ConnectEvent
 * handlers instead rebuild their event against this session and dispatch it. The handlers share no
 * mutable state.
 */
package com.elrorio.inet.mft.transport;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;
import com.elrorio.inet.mft.transport.events.DirectoryCreateEvent;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadAbortedEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadStartedEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadAbortedEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadStartedEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ConnectEvent;
import com.elrorio.inet.vfs.ConnectHandler;
import com.elrorio.inet.vfs.CopyCommand;
import com.elrorio.inet.vfs.PathUtil;
import com.elrorio.inet.vfs.DirectoryCreatedEvent;
import com.elrorio.inet.vfs.DeleteCommand;
import com.elrorio.inet.vfs.ErrorHandler;
import com.elrorio.inet.vfs.FolderEventHandlerA;
import com.elrorio.inet.vfs.FolderEventHandlerB;
import com.elrorio.inet.vfs.ListingHandler;
import com.elrorio.inet.vfs.TransferEvent;
import com.elrorio.inet.vfs.TransferHandler;
import com.elrorio.inet.vfs.FileDownloadedEvent;
import com.elrorio.inet.vfs.FileDownloadStartEvent;
import com.elrorio.inet.vfs.CreateEvent;
import com.elrorio.inet.vfs.SeekEvent;
import com.elrorio.inet.vfs.FileUploadStartEvent;
import com.elrorio.inet.vfs.OffsetPermissionRequest;
import com.elrorio.inet.vfs.RenameHandler;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.ItemHandler;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.CreateHandler;
import com.elrorio.inet.vfs.SeekHandler;
import com.elrorio.inet.vfs.FileUploadStartHandler;
import com.elrorio.inet.vfs.OffsetRequestHandler;
import com.elrorio.inet.vfs.ApplicationFileStore;
import com.elrorio.inet.vfs.FileEvent;
import com.elrorio.util.Assert;

public class TransportEventDispatcher implements SessionEventHandler, FolderEventHandlerB, FolderEventHandlerA, ErrorHandler,
    CreateHandler, ItemHandler, ListingHandler, RenameHandler, TransferHandler, FileUploadStartHandler, ConnectHandler,
    OffsetRequestHandler, SeekHandler {

    /**
     * Passed as the first argument of every event this class builds, so all events fired from one
     * dispatcher belong to the same Domain.
     */
    private final Domain session;

    /**
     * Index 0 is the context option key for the logged-in account; indices 1 to 12 name the
     * classes this dispatcher is bound under.
     */
    private static final String[] STRINGS = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};

    public TransportEventDispatcher(Domain session) {

        // Rejected when null since every handler forwards it unchecked into a new event.
        Assert.notNull(session);
        this.session = session;
    }

    public void handle(ContextEvent2 event) {

        SessionContext context = event.getClient();

        // Each of indices 1 to 12 is bound exactly once, all to this same instance; the order of
        // the calls follows no index order.
        context.bind(lookupClass(STRINGS[2]), this);
        context.bind(lookupClass(STRINGS[5]), this);
        context.bind(lookupClass(STRINGS[4]), this);
        context.bind(lookupClass(STRINGS[6]), this);
        context.bind(lookupClass(STRINGS[1]), this);
        context.bind(lookupClass(STRINGS[9]), this);
        context.bind(lookupClass(STRINGS[12]), this);
        context.bind(lookupClass(STRINGS[10]), this);
        context.bind(lookupClass(STRINGS[11]), this);
        context.bind(lookupClass(STRINGS[3]), this);
        context.bind(lookupClass(STRINGS[7]), this);
        context.bind(lookupClass(STRINGS[8]), this);
    }

    public void handle(DirectoryCreatedEvent event) {

        // The cast assumes the event came from a SessionContext; any other context type throws
        // ClassCastException before an event is fired.
        SessionContext context = (SessionContext) event.getContext();
        Connection connection = context.getConnection();
        VirtualFile file = event.getFile();

        // Carries the virtual path, the formatted raw path and the real path, which is empty for
        // non-local files, plus the recursive flag.
        new DirectoryCreateEvent(session, connection.getLocalAddress(), connection.getLocalPort(), connection
            .getRemoteAddress(), connection.getRemotePort(), getAccountLogin(context), file.getPath(), formatPath(file),
            getRealPath(file), event.isRecursive()).fire();
    }

    public void handle(CopyCommand event) {

        SessionContext context = (SessionContext) event.getContext();
        Connection connection = context.getConnection();
        VirtualFile from = event.getFile();
        VirtualFile to = event.getTarget();

        // Unlike the other handlers this passes raw paths for both source and target, with the
        // empty-string concatenation turning a null raw path into the text "null".
        new DirectoryChangeEvent(session, connection.getLocalAddress(), connection.getLocalPort(), connection
            .getRemoteAddress(), connection.getRemotePort(), getAccountLogin(context), "" + from.getRawPath(),
            getRealPath(from), "" + to.getRawPath(), getRealPath(to), event.isRecursive()).fire();
    }

    public void handle(DeleteCommand event) {

        SessionContext context = (SessionContext) event.getContext();
        Connection connection = context.getConnection();
        VirtualFile file = event.getFile();

        // The recursive flag picks the event: true fires DirectoryDeleteEvent, false fires
        // FileDeleteEvent, both with the same arguments and the command's time.
        if (event.isRecursive()) {
            new DirectoryDeleteEvent(session, connection.getLocalAddress(), connection.getLocalPort(), connection
                .getRemoteAddress(), connection.getRemotePort(), getAccountLogin(context), file.getPath(),
                formatPath(file), getRealPath(file), event.getTime()).fire();
        } else {
            new FileDeleteEvent(session, connection.getLocalAddress(), connection.getLocalPort(), connection
                .getRemoteAddress(), connection.getRemotePort(), getAccountLogin(context), file.getPath(),
                formatPath(file), getRealPath(file), event.getTime()).fire();
        }
    }

    public void handle(CreateEvent event) {

        SessionContext context = (SessionContext) event.getContext();
        Connection connection = context.getConnection();
        VirtualFile file = event.getFile();

        // Fires a FileRenameEvent whose extra argument is the path of the event's target file.
        new FileRenameEvent(session, connection.getLocalAddress(), connection.getLocalPort(), connection
            .getRemoteAddress(), connection.getRemotePort(), getAccountLogin(context), file.getPath(),
            formatPath(file), getRealPath(file), event.getTarget().getPath(), event.isRecursive()).fire();
    }

    public void handle(FileDownloadStartEvent event) {

        SessionContext context = (SessionContext) event.getContext();
        Connection connection = context.getConnection();
        VirtualFile file = event.getFile();

        new FileDownloadStartedEvent(session, connection.getLocalAddress(), connection.getLocalPort(), connection
            .getRemoteAddress(), connection.getRemotePort(), getAccountLogin(context), file.getPath(),
            formatPath(file), getRealPath(file)).fire();
    }

    public void handle(FileEvent event) {

        // Builds an ApplicationFileStore from the event's account, file and recursive flag plus
        // the offset read by casting the event itself to ApplicationFileStore, then dispatches it.
        new ApplicationFileStore(session, event.getAccount(), event.getFile(), ((ApplicationFileStore) event).getOffset(), event.isRecursive()).dispatch();
    }

    public void handle(FileDownloadedEvent event) {

        SessionContext context = (SessionContext) event.getContext();
        Connection connection = context.getConnection();
        VirtualFile file = event.getFile();

        // The byte count from the event travels with the download record.
        new FileDownloadEvent(session, connection.getLocalAddress(), connection.getLocalPort(), connection
            .getRemoteAddress(), connection.getRemotePort(), getAccountLogin(context), file.getPath(),
            formatPath(file), getRealPath(file), event.getBytes(), event.isRecursive()).fire();
    }

    public void handle(TransferEvent event) {

        SessionContext context = (SessionContext) event.getContext();
        Connection connection = context.getConnection();
        VirtualFile file = event.getFile();

        // Fires a FileDownloadAbortedEvent with only endpoints, login and the three paths, no byte
        // count.
        new FileDownloadAbortedEvent(session, connection.getLocalAddress(), connection.getLocalPort(), connection
            .getRemoteAddress(), connection.getRemotePort(), getAccountLogin(context), file.getPath(),
            formatPath(file), getRealPath(file)).fire();
    }

    public void onFileUploadStarted(FileUploadStartEvent event) {

        SessionContext context = (SessionContext) event.getContext();
        Connection connection = context.getConnection();
        VirtualFile file = event.getFile();

        new FileUploadStartedEvent(session, connection.getLocalAddress(), connection.getLocalPort(), connection
            .getRemoteAddress(), connection.getRemotePort(), getAccountLogin(context), file.getPath(),
            formatPath(file), getRealPath(file)).fire();
    }

    public void handle(ConnectEvent event) {

        // Copies account, file, timeout and recursive flag into a new ConnectEvent bound to this
        // dispatcher's session before dispatching it.
        new ConnectEvent(session, event.getAccount(), event.getFile(), event.getTimeout(), event.isRecursive()).dispatch();
    }

    public void handle(OffsetPermissionRequest event) {

        SessionContext context = (SessionContext) event.getContext();
        Connection connection = context.getConnection();
        VirtualFile file = event.getFile();

        // The requested offset is passed to the FileUploadEvent along with the recursive flag.
        new FileUploadEvent(session, connection.getLocalAddress(), connection.getLocalPort(), connection
            .getRemoteAddress(), connection.getRemotePort(), getAccountLogin(context), file.getPath(),
            formatPath(file), getRealPath(file), event.getOffset(), event.isRecursive()).fire();
    }

    public void handle(SeekEvent event) {

        SessionContext context = (SessionContext) event.getContext();
        Connection connection = context.getConnection();
        VirtualFile file = event.getFile();

        // Fires a FileUploadAbortedEvent with endpoints, login and the three paths only.
        new FileUploadAbortedEvent(session, connection.getLocalAddress(), connection.getLocalPort(), connection
            .getRemoteAddress(), connection.getRemotePort(), getAccountLogin(context), file.getPath(),
            formatPath(file), getRealPath(file)).fire();
    }

    private String getAccountLogin(SessionContext context) {

        // A missing account option yields a null login, which the events receive as is.
        Account account = (Account) context.getOption(STRINGS[0]);
        return account != null ? account.getLogin() : null;
    }

    private String formatPath(VirtualFile file) {

        // Appending an empty string means a null result from PathUtil.format becomes the text
        // "null" rather than a null reference.
        return PathUtil.format(file.getRawPath()) + "";
    }

    private String getRealPath(VirtualFile file) {

        // Only LocalVirtualFile has a real path; for remote or other files the events get an empty
        // string.
        return isLocalDescriptor(file) ? ((LocalVirtualFile) file).getRealPath() : "";
    }

    private boolean isLocalDescriptor(VirtualFile file) {

        return file instanceof LocalVirtualFile;
    }

    static Class lookupClass(String name) {

        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Keeps the ClassNotFoundException as the cause, so a bad class name fails the bind in
            // handle(ContextEvent2) with the original error attached.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toChars(String text) {

        char[] chars = text.toCharArray();
        // Only one-character inputs are XORed here; decode then applies its own per-index key on
        // top.
        if (chars.length == 1) {
            chars[0] ^= 0x36;
        }
        return chars;
    }

    // reverses the rotating xor applied to the string table
    private static String decode(char[] chars) {

        // Key cycles with index mod 5 across five fixed values; the array is modified in place and
        // the resulting string interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
