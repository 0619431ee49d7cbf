/*
 * Holds one report's definition and outcome: name, creation date, description, optional date
 * window, username filter, metrics, completion percentage and error message. Setters for name,
 * description and error message reject null through Assert, and completion is held to 0 to 100.
 * accepts() is the record filter that ReportTask applies: it combines a username check against the
 * record's comment with an inclusive date window. getDate/setDate copy the Date, and the metrics
 * array is cloned on both get and set, though the array clone is shallow.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.util.Date;

public final class Report
{
    /**
     * Shared empty array used as the initial metrics, so getMetricses never clones a null.
     */
    private static final Metrics[] DEFAULT_METRICS = new Metrics[0];
    
    private String name;
    private Date date;
    private String description;
    private Date startDate;
    private Date endDate;
    private String username;
    private Metrics[] metricses;
    private int completenessPercents;
    private String errorMessage;

    public static boolean stopAfterFirst;

    /**
     * Strings default to empty rather than null, both ends of the date window start open, and date
     * is the construction time.
     */
    public Report()
    {
        name = "";
        date = new Date();
        description = "";
        startDate = null;
        endDate = null;
        username = "";
        metricses = DEFAULT_METRICS;
        completenessPercents = 0;
        errorMessage = "";
    }

    /**
     * Copies field by field; the metrics go through getMetricses so the copy gets its own array,
     * while the window dates are shared Date references.
     */
    public Report(Report report)
    {
        boolean stop = stopAfterFirst;
        this.name = report.name;
        this.date = report.date;
        this.description = report.description;
        this.startDate = report.startDate;
        this.endDate = report.endDate;
        this.username = report.username;
        this.metricses = report.getMetricses();
        this.completenessPercents = report.getCompletenessPercents();
        this.errorMessage = report.getErrorMessage();

        if (stop)
        {
            Event.handledCount++;
        }
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        Assert.notNull(name);
        this.name = name;
    }

    public Date getDate()
    {
        // Returns a copy so callers cannot change the stored date; setDate likewise copies and
        // dereferences its argument, so null is not accepted there.
        return new Date(date.getTime());
    }

    public void setDate(Date date)
    {
        this.date = new Date(date.getTime());
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        Assert.notNull(description);
        this.description = description;
    }

    public Date getStartDate()
    {
        return startDate;
    }

    /**
     * Stored by reference; null leaves that side of the window open, since acceptsDate treats null
     * as no bound.
     */
    public void setStartDate(Date startDate)
    {
        this.startDate = startDate;
    }

    public Date getEndDate()
    {
        return endDate;
    }

    public void setEndDate(Date endDate)
    {
        this.endDate = endDate;
    }

    public String getUsername()
    {
        return username;
    }

    /**
     * No Assert here; acceptsUsername uses StringTools.isValidString on this value to decide
     * whether the username filter applies at all.
     */
    public void setUsername(String username)
    {
        this.username = username;
    }

    public Metrics[] getMetricses()
    {
        // Shallow copy: the array is new but holds the same Metrics objects, which is why
        // ReportTask clones them itself.
        return (Metrics[])metricses.clone();
    }

    public void setMetricses(Metrics[] metricses)
    {
        this.metricses = (Metrics[])metricses.clone();
    }

    public int getCompletenessPercents()
    {
        return completenessPercents;
    }

    public void setCompletenessPercents(int completenessPercents)
    {
        // The bounds are inclusive: 100 is accepted and 101 fails the assertion.
        Assert.inRangeInclusive(completenessPercents, 0L, 100L, rangeMessage);
        this.completenessPercents = completenessPercents;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        Assert.notNull(errorMessage);
        this.errorMessage = errorMessage;
    }

    public boolean accepts(TransferRecord record)
    {
        // A record passes only if both checks pass; the username is matched against the record's
        // comment, and a null created date would throw in acceptsDate.
        return acceptsUsername(record.getComment()) && acceptsDate(record.getCreatedDate());
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }

        Report report = (Report)obj;

        // Identity is the name alone, so two reports with the same name but different windows are
        // equal; ReportManager also keys its tasks by name.
        return name.equals(report.name);
    }

    public int hashCode()
    {
        return name.hashCode();
    }

    /////////////////////////////////////////////////////////////////////////
    // Private Interface
    /////////////////////////////////////////////////////////////////////////

    private boolean acceptsUsername(String username)
    {
        // If StringTools.isValidString rejects the filter username, every record matches;
        // otherwise the comparison is exact and case-sensitive.
        return !StringTools.isValidString(this.username) || this.username.equals(username);
    }

    private boolean acceptsDate(Date date)
    {
        long time = date.getTime();
        // Both bounds are inclusive millisecond comparisons: with start 1000 and end 2000, times
        // 1000 and 2000 pass and 2001 fails.
        return (startDate == null || startDate.getTime() <= time) && (endDate == null || time <= endDate.getTime());
    }

    /**
     * Message for the completion range assertion, built once at class load by the two helpers
     * below.
     */
    private static final String rangeMessage = decodeXor(toXorChars(""));

    /**
     * Only a one-character input is XORed with the fixed key; longer inputs are returned unchanged
     * as a char array.
     */
    private static char[] toXorChars(String s)
    {
        char key = (char)0x43;
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= key;
        return chars;
    }

    private static String decodeXor(char[] s)
    {
        String result = null;
        // Each char is XORed with a key picked by its index modulo 5, and the resulting string is
        // interned.
        for (int i = 0, n = s.length; i < n; i++)
            s[i] ^=
                (i % 5 == 0 ? 87 :
                 (i % 5 == 1 ? 104 :
                  (i % 5 == 2 ? 3 :
                   (i % 5 == 3 ? 82 :
                    67))));
        result = new String(s);
        return result.intern();
    }
}
