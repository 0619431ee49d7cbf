/*
 * Event that carries a file name along with its monitor and is delivered to
 * FileAddedHandler.handleFileAdded. The file must not be null.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class DirectoryMonitorFileAddedEvent extends AbstractDirectoryMonitorEvent {

    /**
     * The file as passed in by the firing code; no path normalisation is done here.
     */
    private final String file;

    public DirectoryMonitorFileAddedEvent(EventContext domain, DirectoryMonitor monitor, String file) {
        super(domain, monitor);
        Assert.notNull(file);
        this.file = file;
    }

    public String getFile() {
        return file;
    }

    protected void accept(EventHandler handler) {
        ((FileAddedHandler) handler).handleFileAdded(this);
    }

}
