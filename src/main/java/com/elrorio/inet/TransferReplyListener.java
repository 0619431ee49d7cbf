package com.elrorio.inet;

import com.elrorio.inet.ftp2.TransferListener;
import com.elrorio.inet.ftp2.TransferMode;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FolderEventC;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;

/**
 * TransferListener that answers the client when a transfer ends. It first dispatches a
 * FolderEventC whose flag is true only when there is no error. It then sends one reply: 426 if
 * options report an abort, 451 if an error is given, and otherwise 226 or 250 depending on
 * closesDataConnection. Progress callbacks are ignored.
 */
public class TransferReplyListener extends CommandSupport implements TransferListener {

    private final SessionContext session;
    private final Account account;
    private final VirtualFile fileSystem;
    private final ResultObject options;

    public TransferReplyListener(SessionContext session, Account account, VirtualFile fileSystem, ResultObject options) {
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(fileSystem);
        this.fileSystem = fileSystem;
        Assert.notNull(options);
        this.options = options;
    }

    /**
     * Progress is ignored; only completion produces events and replies.
     */
    public void dataTransferred(TransferMode mode, long increment, long position) {
    }

    public void transferCompleted(TransferMode mode, long channelId, Throwable error) {
        // Dispatched before the reply in every case, including aborts.
        new FolderEventC(session, account, fileSystem, error == null).dispatch();

        // The abort check comes first, so an aborted transfer that also carries an error still
        // gets 426.
        if (options.isAborted()) {
            sendLocalizedMessage(session, 426);
        } else if (error != null) {
            sendLocalizedMessage(session, 451);
        } else {
            // Sends 226 when the data connection is closed and 250 when it stays open.
            int reply = options.closesDataConnection() ? 226 : 250;
            sendLocalizedMessage(session, reply);
        }
    }
}
