/*
 * Event carrying a deleted file's name with its monitor, delivered to
 * FileDeletedHandler.handleFileDeleted. The constructor rejects a null file.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class DirectoryMonitorFileDeletedEvent extends AbstractDirectoryMonitorEvent {

    /**
     * Stored exactly as given; this class does not check that the file lies inside the monitor's
     * directory.
     */
    private final String file;

    public DirectoryMonitorFileDeletedEvent(EventContext domain, DirectoryMonitor monitor, String file) {
        super(domain, monitor);
        Assert.notNull(file);
        this.file = file;
    }

    public String getFile() {
        return file;
    }

    protected void accept(EventHandler handler) {
        ((FileDeletedHandler) handler).handleFileDeleted(this);
    }
}
