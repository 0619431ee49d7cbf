/*
 * Source of the reports that ReportManager loads at construction; the result must not be null.
 */
package com.elrorio.inet.mft.audit.reporting;

public interface ReportsProvider
{
    Report[] getReports();
}
