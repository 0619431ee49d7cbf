/*
 * Event that collects report snapshots from a handler. setReports stores the non-null array and
 * marks the event handled in one step, so fireAndAssert succeeds once any handler has answered. An
 * answer from a later handler replaces an earlier one.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class ReportsQueryEvent extends Event
{
    private Report[] reports;

    public ReportsQueryEvent(EventContext context)
    {
        super(context);
    }

    public Report[] getReports()
    {
        return reports;
    }

    public void setReports(Report[] reports)
    {
        Assert.notNull(reports);
        this.reports = reports;
        setHandled();
    }

    public ReportsQueryEvent fireAndAssert() throws HandleException
    {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler)
    {
        ((ReportsQueryHandler)handler).handleReportsQuery(this);
    }
}
