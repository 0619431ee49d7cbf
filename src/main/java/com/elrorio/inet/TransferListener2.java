/*
 * Turns progress and completion callbacks from a data transfer into virtual file system events and
 * client replies for one session, account and file location. Each chunk dispatches a ConnectEvent
 * and then a ServiceInfo carrying the byte count; completion picks a reply code, sends it, and
 * then dispatches an OffsetPermissionRequest.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.TransferListener;
import com.elrorio.inet.ftp2.TransferMode;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;

/**
 * Listener that listen data transfer process.
 */
public class TransferListener2 extends CommandSupport implements TransferListener {
    private final SessionContext session;
    private final Account account;
    private final com.elrorio.inet.vfs.VirtualFile location;
    private final ResultObject transfer;
    private final boolean sendReply;
    
    /**
     * Constructs new <code>TransferListener2</code> with specified parameters.
     * @param session session.
     * @param account user account.
     * @param location target location.
     * @param transfer data transfer.
     * @param sendReply <b>true</b> if finished message should contain location path, <b>false</b> otherwise.
     */
    public TransferListener2(SessionContext session, Account account, com.elrorio.inet.vfs.VirtualFile location,
            ResultObject transfer, boolean sendReply) {
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(location);
        this.location = location;
        Assert.notNull(transfer);
        this.transfer = transfer;
        this.sendReply = sendReply;
    }

    public void dataTransferred(TransferMode mode, long offset, long count) {
        (new com.elrorio.inet.vfs.ConnectEvent(session, account, location, offset, true)).dispatch();
        updateTransferred(count);
    }

    public void transferCompleted(TransferMode mode, long offset, Throwable error) {
        // Abort is checked before error, so an aborted transfer replies 426 even when an error is
        // also given.
        if (transfer.isAborted()) {
            (new com.elrorio.inet.vfs.SeekEvent(session, account, location)).dispatch();
            sendLocalizedMessage(session, 426);
        } else if (error != null) {
            sendLocalizedMessage(session, 451);
        } else {
            // Example: a finished transfer whose ResultObject closes the data connection replies
            // 226, otherwise 250; with sendReply set, the location's raw path goes into the
            // message.
            int code = transfer.closesDataConnection() ? 226 : 250;
            if (sendReply) {
                sendMessage(session, code, location.getRawPath());
            } else {
                sendLocalizedMessage(session, code);
            }
        }
        // The success flag is error == null, so an abort without an error still reports true here.
        new com.elrorio.inet.vfs.OffsetPermissionRequest(session, account, location, offset, error == null).dispatch();
    }
    
    private void updateTransferred(long count) {
        try{
            new com.elrorio.inet.vfs.ServiceInfo(session, account, location, count).dispatch();
        } catch (PermissionException e) {
            // A PermissionException from the dispatch is rethrown as a SecurityException without
            // the original as cause, ending the dataTransferred call.
            throw new SecurityException();
        }
    }
}
