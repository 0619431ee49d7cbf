/*
 * Handler for requests that replace a monitor under its name.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface DirectoryMonitorUpdateHandler extends EventHandler {

    void updateMonitor(MonitorEvent ev);

}
