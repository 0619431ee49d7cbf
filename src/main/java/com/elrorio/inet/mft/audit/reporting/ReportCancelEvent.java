/*
 * Event asking handlers to cancel the report with a given name, which must be a valid string.
 * fireAndAssert iterates the bound handlers and then asserts that one marked the event handled;
 * ReportManager marks it even when no task had that name.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class ReportCancelEvent extends Event
{
    private final String name;

    public ReportCancelEvent(EventContext context, String reportName)
    {
        super(context);
        Assert.isValidString(reportName);
        name = reportName;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Made public here so handlers can mark the event.
     */
    public void setHandled()
    {
        super.setHandled();
    }

    public ReportCancelEvent fireAndAssert() throws HandleException
    {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Each handler is cast to ReportCancelHandler, so a handler bound to this event must implement
     * that interface.
     */
    protected void accept(EventHandler handler)
    {
        ((ReportCancelHandler)handler).handleReportCancel(this);
    }
}
