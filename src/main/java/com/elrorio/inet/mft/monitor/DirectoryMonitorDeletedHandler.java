/*
 * Receives DirectoryMonitorDeletedEvent through its accept method.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface DirectoryMonitorDeletedHandler extends EventHandler {

    void handleDeleted(DirectoryMonitorDeletedEvent ev);

}
