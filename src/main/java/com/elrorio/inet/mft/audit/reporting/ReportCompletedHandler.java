/*
 * Callback interface for being told that a report task has finished.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.event.EventHandler;

public interface ReportCompletedHandler extends EventHandler
{
    void handleReportCompleted(ReportCompletedEvent event);
}
