/*
 * Interface for objects that accept a replacement array of DirectoryMonitor objects.
 */
package com.elrorio.inet.mft.monitor;

public interface MonitorsSettable {
    void setMonitors(DirectoryMonitor[] monitors);
}
