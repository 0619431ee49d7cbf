/*
 * Callback interface for requests to start a report task.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.event.EventHandler;

public interface ReportStartHandler extends EventHandler
{
    void handleReportStart(ReportStartEvent event);
}
