package com.elrorio.inet;

import com.elrorio.inet.ftp2.TransferListener;
import com.elrorio.inet.ftp2.TransferMode;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileDownloadedEvent;
import com.elrorio.inet.vfs.ApplicationFileStore;
import com.elrorio.inet.vfs.SeekPermissionRequest;
import com.elrorio.inet.vfs.TransferEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;

public class FtpTransferListener extends CommandSupport implements TransferListener {
    private final SessionContext session;
    private final Account account;
    private final VirtualFile fileSystem;
    private final ResultObject transfer;

    public FtpTransferListener(final SessionContext sessionContext, final Account account, final VirtualFile fileSystem, final ResultObject resultObject) {
        Assert.notNull(sessionContext);
        this.session = sessionContext;
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(fileSystem);
        this.fileSystem = fileSystem;
        Assert.notNull(resultObject);
        this.transfer = resultObject;
    }

    public void dataTransferred(final TransferMode transferMode, final long n, final long n2) {
        new ApplicationFileStore(this.session, this.account, this.fileSystem, n, true).dispatch();
        this.recordTransferred(n2);
    }

    public void transferCompleted(final TransferMode transferMode, final long n, final Throwable t) {
        if (this.transfer.isAborted()) {
            new TransferEvent(this.session, this.account, this.fileSystem).dispatch();
            sendLocalizedMessage(this.session, 426);
        }
        else if (t != null) {
            sendLocalizedMessage(this.session, 451);
        }
        else {
            final int n2 = this.transfer.closesDataConnection() ? 226 : 250;
            sendLocalizedMessage(this.session, n2);
        }
        new FileDownloadedEvent(this.session, this.account, this.fileSystem, n, t == null).dispatch();
    }

    private void recordTransferred(final long n) {
        try {
            new SeekPermissionRequest(this.session, this.account, this.fileSystem, n).execute();
        }
        catch (PermissionException ex) {
            throw new SecurityException();
        }
    }
}
