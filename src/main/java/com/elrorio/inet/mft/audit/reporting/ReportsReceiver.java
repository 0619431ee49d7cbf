/*
 * Callback that receives a report snapshot, as pushed by ReportManager.handleReportsRequest.
 */
package com.elrorio.inet.mft.audit.reporting;

public interface ReportsReceiver
{
    void setReports(Report[] reports);
}
