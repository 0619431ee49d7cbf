/*
 * Callback interface for receiving report cancellation requests.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.event.EventHandler;

public interface ReportCancelHandler extends EventHandler
{
    void handleReportCancel(ReportCancelEvent event);
}
