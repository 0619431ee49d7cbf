/*
 * Domain event carrying a report snapshot when a ReportTask finishes. isSuccess treats a null or
 * empty error message as success. Report starts with an empty message, and ReportTask sets one
 * only after onError has stored a Throwable, whose toString is never empty. A run with no error
 * therefore counts as a success.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class ReportCompletedEvent extends AbstractDomainEvent
{
    private final Report report;

    public ReportCompletedEvent(EventContext context, Report report)
    {
        super(context);
        Assert.notNull(report);
        this.report = report;
    }

    public Report getReport()
    {
        return report;
    }

    public String getReportName()
    {
        return report.getName();
    }

    public boolean isSuccess()
    {
        String message = report.getErrorMessage();
        return message == null || message.length() == 0;
    }

    protected void accept(EventHandler handler)
    {
        ((ReportCompletedHandler)handler).handleReportCompleted(this);
    }
}
