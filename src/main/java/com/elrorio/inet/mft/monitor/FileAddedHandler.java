/*
 * Callback interface that receives DirectoryMonitorFileAddedEvent notifications for added files.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface FileAddedHandler extends EventHandler {
    void handleFileAdded(DirectoryMonitorFileAddedEvent event);
}
