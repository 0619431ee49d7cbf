/*
 * Shared state for DownloadEvent and UploadEvent: the file name, its size and the position
 * reached, all as given by the caller. Subclasses only choose which TransferListener method
 * dispatch calls.
 */
package com.elrorio.inet.transfer2;

import com.elrorio.inet.transfer.ScpClient;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public abstract class FileTransferEvent extends SessionEvent {
    
    private String name;
    private long size;
    private long position;

    protected FileTransferEvent(ScpClient protocol, String name, long size, long position) {
        super(protocol);
        boolean flag = stateFlag;
        // The name must pass isValidString; size and position are not range-checked, so a position
        // beyond the size is stored as given.
        Assert.isValidString(name);
        this.name = name;
        this.size = size;
        this.position = position;
        if (Event.handledCount != 0) {
            stateFlag = !flag;
        }
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getPosition() {
        return position;
    }
}
