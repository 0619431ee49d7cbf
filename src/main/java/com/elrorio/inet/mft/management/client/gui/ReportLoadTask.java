/*
 * Loads reports through a ReportsTask built from the given reports string, under a localized
 * title. runAndWait starts the task and checks that it succeeded. getReports reads the result back
 * from the wrapped task.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.ReportsTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

final class ReportLoadTask extends LongTaskBase
{
    private static final String title;
    static
    {
       title = xorDecode(toXorChars(""));
    }


    public ReportLoadTask(EventContext contextA, String reports) {
        super(contextA, new StringResource(contextA, title).toString(), new ReportsTask(contextA, reports));
    }


    public Report[] getReports()
    {
        // The cast holds because the constructor always wraps a ReportsTask.
        return ((ReportsTask) task).getReports();
    }


    public ReportLoadTask runAndWait() throws Throwable
    {
        // assertSuccess follows start, so any recorded failure is raised here before this is
        // returned for chaining with getReports.
        start();
        assertSuccess();

        return this;
    }

    private static char[] toXorChars(String value)
    {
        char[] chars = value.toCharArray();

        if (chars.length == 1)
        chars[0] = (char) (75 ^ chars[0]);

        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        for (int i = 0, length = chars.length; i < length; i++)
        chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 53 : i % 5 == 1 ? 49 : i % 5 == 2 ? 83 : i % 5 == 3 ? 124 : 75));

        return new String(chars).intern();
    }
}
