/*
 * Computes one report by reading transfer records from a log source and feeding the records the
 * report accepts into the task's own metrics. The overridden hooks split the work: onStart clears
 * progress, error and metrics, and execute reads until the source ends or the task is canceled.
 * onError keeps the failure, and onDone closes the source, sets completion to 100 and fires
 * ReportCompletedEvent. buildReport can be called at any time for a Report that reflects current
 * progress. The log source comes from dispatching a DateRangeEvent for the report's window.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.audit.logging.DateRangeEvent;
import com.elrorio.inet.mft.audit.logging.EmptyLogRecordSource;
import com.elrorio.inet.mft.audit.logging.LogRecordSource;
import com.elrorio.inet.mft.audit.logging.LoggingException;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.task.AbstractTask;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ReportTask extends AbstractTask
{
    /**
     * isComplete compares against exactly this value.
     */
    private static final int COMPLETE_PERCENT = 100;

    private final EventContext   context;
    private final Report         report;
    /**
     * Filled through Metrics.clone at construction; these, not the report's own array, are reset
     * and updated.
     */
    private Metrics[]            metrics;
    /**
     * Starts from the report's stored value, so a report loaded at 100 counts as complete; reset
     * to 0 in onStart and advanced from the reader's progress.
     */
    private int                  completenessPercents;
    /**
     * Null until execute opens it, which is why closeLogReader checks for null.
     */
    private LogRecordSource      logReader;
    /**
     * Set by onError and turned into the snapshot's error message by buildReport.
     */
    private Throwable            error;
    private final Logger         logger;

    public ReportTask(EventContext context, Report report)
    {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(report);
        this.report = report;
        completenessPercents = this.report.getCompletenessPercents();
        metrics = cloneMetrics(this.report.getMetricses());
        logger = Logger.getLogger(messages[1]);
    }

    public Report buildReport()
    {
        // Copies the original report, then overlays live progress and any error's toString; the
        // progress must be 0 to 100, or setCompletenessPercents fails its assertion.
        Report r = new Report(report);
        r.setCompletenessPercents(completenessPercents);
        if (error != null)
        {
            r.setErrorMessage(error.toString());
        }
        r.setMetricses(metrics);
        return r;
    }

    public String getName()
    {
        return report.getName();
    }

    public String getDescription()
    {
        return report.getDescription();
    }

    public Date getDate()
    {
        return report.getDate();
    }

    /**
     * Hands out clones made through Metrics.clone rather than the task's own objects.
     */
    public Metrics[] getMetricsCopy()
    {
        return cloneMetrics(metrics);
    }

    public int getCompletenessPercents()
    {
        return completenessPercents;
    }

    public boolean isComplete()
    {
        return completenessPercents == COMPLETE_PERCENT;
    }

    /**
     * Also closes the log reader, whose state execute depends on; execute checks canceled before
     * every read.
     */
    public void cancel()
    {
        super.cancel();
        closeLogReader();
    }

    protected void onStart()
    {
        // Clears state so a rerun does not add to counts from an earlier run.
        completenessPercents = 0;
        error = null;
        resetMetrics();
    }

    protected void execute() throws Exception
    {
        boolean stop = Report.stopAfterFirst;
        logReader = openLogReader();
        // The loop ends on cancellation, checked before every read, or when nextRecord returns
        // null.
        while (canceled.isFalse())
        {
            try
            {
                TransferRecord record = logReader.nextRecord();
                if (record == null)
                {
                    break;
                }
                if (report.accepts(record))
                {
                    updateMetrics(record);
                    // Progress moves only after an accepted record: if only the first half of a
                    // log matches, it stays near 50 until onDone sets 100.
                    completenessPercents = logReader.getProgress();
                }
            }
            catch (LoggingException ex)
            {
                if (stop)
                {
                    break;
                }
            }
        }
    }

    protected LogRecordSource openLogReader()
    {
        try
        {
            // Null window bounds are passed through unchanged to whichever handler answers.
            DateRangeEvent event =
                new DateRangeEvent(context, report.getStartDate(), report.getEndDate());
            return event.dispatch().getResult();
        }
        catch (HandleException ex)
        {
            // If dispatch fails, the task reads from EmptyLogRecordSource instead, and no error is
            // recorded.
            return new EmptyLogRecordSource();
        }
    }

    protected void onError(Throwable t)
    {
        // buildReport turns this into the error message, which makes
        // ReportCompletedEvent.isSuccess false.
        this.error = t;
        logger.log(Level.WARNING, messages[0], t);
    }

    protected void onDone()
    {
        // Completion is forced to 100 before the snapshot, so the fired report carries 100
        // whatever progress the reader last gave.
        super.onDone();
        closeLogReader();
        completenessPercents = COMPLETE_PERCENT;
        new ReportCompletedEvent(context, buildReport()).fire();
    }

    /////////////////////////////////////////////////////////////////////////
    // Private Interface
    /////////////////////////////////////////////////////////////////////////

    private void closeLogReader()
    {
        if (logReader == null)
        {
            return;
        }
        logReader.close();
    }

    private void resetMetrics()
    {
        boolean stop = Report.stopAfterFirst;
        for (int i = 0; i < metrics.length; i++)
        {
            metrics[i].reset();
            if (stop)
            {
                break;
            }
        }
    }

    private void updateMetrics(TransferRecord record)
    {
        boolean stop = Report.stopAfterFirst;
        for (int i = 0; i < metrics.length; i++)
        {
            // Passes the report along with the record to the metrics.
            metrics[i].update(report, record);
            if (stop)
            {
                break;
            }
        }
    }

    private Metrics[] cloneMetrics(Metrics[] metricses)
    {
        boolean stop = Report.stopAfterFirst;
        Metrics[] clones = new Metrics[metricses.length];
        for (int i = 0; i < clones.length; i++)
        {
            clones[i] = (Metrics)metricses[i].clone();
            if (stop)
            {
                break;
            }
        }
        return clones;
    }

    /**
     * Log message and logger name, built once at class load by the helpers below.
     */
    private static final String[] messages = {decodeXor(toXorChars("")),
        decodeXor(toXorChars(""))
    };

    /**
     * Only a one-character input is XORed with the key; longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String s)
    {
        char key = (char)0x3f;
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
                (i % 5 == 0 ? 78 :
                 (i % 5 == 1 ? 56 :
                  (i % 5 == 2 ? 19 :
                   (i % 5 == 3 ? 119 :
                    63))));
        result = new String(s);
        return result.intern();
    }
}
