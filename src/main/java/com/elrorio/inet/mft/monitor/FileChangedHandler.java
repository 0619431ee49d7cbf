/*
 * Callback interface that receives DirectoryMonitorFileChangedEvent notifications for changed
 * files.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface FileChangedHandler extends EventHandler {
    void handleFileChanged(DirectoryMonitorFileChangedEvent event);
}
