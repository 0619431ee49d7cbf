/*
 * Callback interface for DirectoryMonitorUpdatedEvent notifications.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface UpdatedHandler extends EventHandler {
    void handleUpdated(DirectoryMonitorUpdatedEvent event);
}
