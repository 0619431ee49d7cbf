/*
 * Shared base for upload and download events, holding the remote file name, the local path and the
 * byte counts of a transfer while leaving dispatch to each subclass. Only fileName is checked for
 * null; localPath and both counts are stored as given.
 */
package com.elrorio.inet.ftpevent;

import com.elrorio.inet.session.SftpClient;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public abstract class TransferEvent extends FtpEvent {
    /**
     * None of these fields is reassigned after construction and there are no setters, so instances
     * act as immutable although the fields are not final.
     */
    private String fileName;
    private String localPath;
    private long bytesDone;
    private long totalBytes;

    protected TransferEvent(SftpClient source, String fileName, String localPath, long bytesDone, long totalBytes) {
        super(source);
        int ordinal = FtpEvent.eventCount;
        Assert.notNull(fileName);
        this.fileName = fileName;
        this.localPath = localPath;
        this.bytesDone = bytesDone;
        this.totalBytes = totalBytes;
        if (Event.handledCount != 0) {
            FtpEvent.eventCount = ordinal + 1;
        }

    }

    public String getFileName() {
        return this.fileName;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public long getBytesDone() {
        return this.bytesDone;
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }
}
