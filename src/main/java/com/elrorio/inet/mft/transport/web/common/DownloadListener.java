package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.ftp2.TransferListener;
import com.elrorio.inet.ftp2.TransferMode;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ApplicationFileStore;
import com.elrorio.inet.vfs.SeekPermissionRequest;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;

/**
 *  Permission check for downloading operations
 */
public class DownloadListener implements TransferListener
{
    private final SessionContext session;
    private final Account account;
    private final VirtualFile file;

    private long totalBytes;
    private Throwable error;

    /**
     * Creates new {@link DownloadListener} for specified request context, account and virtual file
     *
     * @param session request context to use to issue permission requests
     * @param account account that is performing download
     * @param file    virtual file to download
     */
    public DownloadListener(SessionContext session, Account account, VirtualFile file)
    {
        Assert.notNull(session);
        this.session = session;

        Assert.notNull(account);
        this.account = account;

        Assert.notNull(file);
        this.file = file;
    }

    /**
     * Returns transferred bytes count
     *
     * @return transferred bytes count
     */
    public long getTotalBytes()
    {
        return totalBytes;
    }

    /**
     * Returns encountered error record (or <code>null</code> if no errors occured)
     *
     * @return encountered error record (or <code>null</code> if no errors occured)
     */
    public Throwable getError()
    {
        return error;
    }

    /**
     * {@inheritDoc}
     */
    public void dataTransferred(TransferMode transfer, long dlta, long totalBytes)
    {
        new ApplicationFileStore(session, account, file, dlta, true).dispatch();

        this.totalBytes = totalBytes;

        checkReadOperationPermission();
    }

    /**
     * {@inheritDoc}
     */
    public void transferCompleted(TransferMode transfer, long totalBytes, Throwable error)
    {
        this.totalBytes = totalBytes;
        this.error = error;
    }

    private void checkReadOperationPermission()
    {
        try
        {
            new SeekPermissionRequest(session, account, file, totalBytes).execute();
        }
        catch (PermissionException ex)
        {
            throw new SecurityException(ex.getMessage());
        }
    }

}
