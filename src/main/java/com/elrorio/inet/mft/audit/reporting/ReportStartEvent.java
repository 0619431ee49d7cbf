/*
 * Event asking handlers to start a task for the non-null report it carries. fireAndAssert iterates
 * the handlers and then asserts the event was handled. ReportManager marks it handled only when
 * the report's name is new, so starting a name already registered fails the assertion.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class ReportStartEvent extends Event
{
    private final Report report;

    public ReportStartEvent(EventContext context, Report report)
    {
        super(context);
        Assert.notNull(report);
        this.report = report;
    }

    public Report getReport()
    {
        return report;
    }

    /**
     * Made public here so ReportManager can mark the event.
     */
    public void setHandled()
    {
        super.setHandled();
    }

    public ReportStartEvent fireAndAssert() throws HandleException
    {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Each handler is cast to ReportStartHandler, so bound handlers must implement it.
     */
    protected void accept(EventHandler handler)
    {
        ((ReportStartHandler)handler).handleReportStart(this);
    }
}
