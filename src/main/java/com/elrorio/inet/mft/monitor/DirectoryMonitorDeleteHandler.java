/*
 * Handler for requests to delete a monitor by resource name.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface DirectoryMonitorDeleteHandler extends EventHandler {

    void deleteMonitor(ResourceNameEvent ev);

}
