/*
 * Callback interface that receives DirectoryMonitorFileDeletedEvent notifications for deleted
 * files.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface FileDeletedHandler extends EventHandler {
    void handleFileDeleted(DirectoryMonitorFileDeletedEvent event);
}
