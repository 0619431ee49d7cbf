/*
 * Callback interface that receives DirectoryMonitorQuotaExceededEvent when a monitored directory's
 * quota is exceeded.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.event.EventHandler;

public interface QuotaExceededHandler extends EventHandler {
    void handleQuotaExceeded(DirectoryMonitorQuotaExceededEvent event);
}
