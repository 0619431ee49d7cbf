/*
 * Source interface for obtaining the current array of DirectoryMonitor objects.
 */
package com.elrorio.inet.mft.monitor;

public interface MonitorsProvider {
    DirectoryMonitor[] getMonitors();
}
