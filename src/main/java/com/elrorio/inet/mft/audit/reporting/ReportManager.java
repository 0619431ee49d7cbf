/*
 * Runs report tasks for one domain and answers snapshot queries about them. The constructor takes
 * the provider's reports, binds the manager to its events and registers the pending reports
 * through the same method that handles ReportStartEvent. Tasks live in a map keyed by report name,
 * and start, cancel, query and domain-destroy handling are all synchronized on the manager, so
 * they never interleave. The event classes are resolved by reflection from a string table on first
 * use and cached in static fields that bindEvents and unbindEvents share.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainEventHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.MultiThreadedPerformer;
import com.elrorio.util.task.TaskPerformer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class ReportManager extends AbstractAuthenticationModule
    implements DomainEventHandler, ReportStartHandler, ReportCancelHandler, ReportsQueryHandler
{
    /**
     * Pending reports from the provider; set to null once loadPendingReports has registered them,
     * after which snapshotReports no longer appends them.
     */
    private              Report[]            reports;
    /**
     * Performer that tasks not yet complete are handed to when they are registered.
     */
    private final        TaskPerformer       taskPerformer;
    /**
     * Report name to ReportTask; entries stay after their task finishes, so finished reports
     * remain visible to queries and a repeat start of that name is ignored until a cancel removes
     * it.
     */
    private final        Map                 tasksByName;

    public ReportManager(Domain domain, ReportsProvider reportsProvider)
    {
        super(domain);
        boolean stop = Report.stopAfterFirst;
        taskPerformer = new MultiThreadedPerformer(true);
        tasksByName = new HashMap();
        // The assertion runs before any binding, so a null from the provider fails construction
        // with nothing registered.
        reports = reportsProvider.getReports();
        Assert.notNull(reports);
        logger.log(Level.INFO, new StringBuffer().append(strings[0]).append(this.domain).toString());
        bindEvents();
        // Runs after bindEvents, and calls handleReportStart directly instead of firing events.
        loadPendingReports();

        if (Event.handledCount != 0)
        {
            Report.stopAfterFirst = !stop;
        }
    }

    public void handleReportsRequest(ReportsReceiver receiver)
    {
        // Gives the receiver the same snapshot that a ReportsQueryEvent would get.
        receiver.setReports(snapshotReports());
    }

    public synchronized void handle(DomainDestroyedEvent event)
    {
        boolean stop = Report.stopAfterFirst;
        // Reacts only to the destruction of its own domain, compared by reference.
        if (domain != event.getDomain())
        {
            return;
        }

        // Tasks are canceled but left in the map, so later snapshots still list them.
        for (Iterator iter = tasksByName.values().iterator(); iter.hasNext();)
        {
            ReportTask task = (ReportTask)iter.next();
            task.cancel();
            if (stop)
            {
                break;
            }
        }
    }

    public synchronized void handleReportStart(ReportStartEvent event)
    {
        Report report = event.getReport();
        // A duplicate name returns without marking the event handled, so fireAndAssert on it fails
        // its assertion.
        if (tasksByName.containsKey(report.getName()))
        {
            return;
        }

        ReportTask task = new ReportTask(domain, report);
        tasksByName.put(report.getName(), task);
        // A report already at 100 percent (ReportTask copies the report's completion) is
        // registered for queries but not run again.
        if (!task.isComplete())
        {
            taskPerformer.addTask(task);
        }
        event.setHandled();
    }

    public synchronized void handleReportCancel(ReportCancelEvent event)
    {
        // Removing before canceling means a canceled report drops out of later snapshots; the
        // event is marked handled even if no task had that name.
        ReportTask task = (ReportTask)tasksByName.remove(event.getName());
        if (task != null)
        {
            task.cancel();
        }
        event.setHandled();
    }

    public synchronized void handleReportsQuery(ReportsQueryEvent event)
    {
        event.setReports(snapshotReports());
    }

    public String toString()
    {
        return strings[5];
    }

    /**
     * The superclass binds first; then three classes are bound on the domain and one on the
     * enclosed context if the domain has one, each loaded once and cached.
     */
    protected synchronized void bindEvents()
    {
        super.bindEvents();
        domain.bind(contextEventClass == null ? (contextEventClass = classForName(strings[3])) : contextEventClass, this);
        domain.bind(stopEventClass == null ? (stopEventClass = classForName(strings[4])) : stopEventClass, this);
        domain.bind(startEventClass == null ? (startEventClass = classForName(strings[2])) : startEventClass, this);

        EventContext childContext = domain.getEnclosedContext();
        if (childContext != null)
        {
            childContext.bind(enclosedEventClass == null ? (enclosedEventClass = classForName(strings[1])) : enclosedEventClass, this);
        }
    }

    /**
     * Unbinds the same classes in the same order, then lets the superclass unbind last, the
     * reverse of bindEvents.
     */
    protected synchronized void unbindEvents()
    {
        domain.unbind(contextEventClass == null ? (contextEventClass = classForName(strings[3])) : contextEventClass, this);
        domain.unbind(stopEventClass == null ? (stopEventClass = classForName(strings[4])) : stopEventClass, this);
        domain.unbind(startEventClass == null ? (startEventClass = classForName(strings[2])) : startEventClass, this);

        EventContext childContext = domain.getEnclosedContext();
        if (childContext != null)
        {
            childContext.unbind(enclosedEventClass == null ? (enclosedEventClass = classForName(strings[1])) : enclosedEventClass, this);
        }
        
        super.unbindEvents();
    }

    /////////////////////////////////////////////////////////////////////////
    // Private Interface
    /////////////////////////////////////////////////////////////////////////

    private synchronized void loadPendingReports()
    {
        boolean stop = Report.stopAfterFirst;
        // reports is null after the first call, so a second call does nothing.
        if (reports == null)
        {
            return;
        }
        for (int i = 0; i < reports.length; i++)
        {
            // A fresh event per report, handled in place, so only this manager sees these starts.
            handleReportStart(new ReportStartEvent(domain, reports[i]));
            if (stop)
            {
                break;
            }
        }
        reports = null;
    }

    /**
     * Tasks contribute new Report objects from buildReport carrying their current completion and
     * error; pending reports are appended only while the field is still non-null.
     */
    private synchronized Report[] snapshotReports()
    {
        boolean stop = Report.stopAfterFirst;
        Collection tasks = tasksByName.values();
        List reports = new ArrayList();
        for (Iterator iter = tasks.iterator(); iter.hasNext();)
        {
            ReportTask task = (ReportTask)iter.next();
            reports.add(task.buildReport());
            if (stop)
            {
                break;
            }
        }
        if (this.reports != null)
        {
            reports.addAll(Arrays.asList(this.reports));
        }
        return (Report[])reports.toArray(new Report[reports.size()]);
    }

    /**
     * Event classes, loaded lazily by classForName and shared by all managers.
     */
    static Class contextEventClass;
    static Class stopEventClass;
    static Class startEventClass;
    static Class enclosedEventClass;
    /**
     * Log text, class names for Class.forName and toString text, built once at class load by the
     * helpers below.
     */
    private static final String[] strings = {decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars(""))
    };

    /**
     * Turns a missing class into NoClassDefFoundError with the original exception as its cause, so
     * callers need no checked handling.
     */
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex)
        {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * Only a one-character input is XORed with the key; longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String s)
    {
        char key = (char)0x3e;
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= key;
        return chars;
    }

    private static String decodeXor(char[] s)
    {
        String result = null;
        // Each char is XORed with a key picked by its index modulo 5, and the string is interned.
        for (int i = 0, n = s.length; i < n; i++)
            s[i] ^=
                (i % 5 == 0 ? 92 :
                 (i % 5 == 1 ? 63 :
                  (i % 5 == 2 ? 94 :
                   (i % 5 == 3 ? 57 :
                    62))));
        result = new String(s);
        return result.intern();
    }
}
