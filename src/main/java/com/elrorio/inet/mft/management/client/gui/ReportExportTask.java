/*
 * A LongTask that generates a report by firing a ReportGenerationEvent. It keeps the directory of
 * the main output file, the list of produced files, and an HtmlPageDialog that loads the main
 * file. Callers start it with runAndWait and then read the getters, which return null until
 * execute has succeeded. On failure, onDone shows the error in a notification.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.chart.ReportGenerationEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;

import java.io.File;
import java.net.URL;

final class ReportExportTask extends LongTask {

    private static final String taskTitleKey = fromXorChars(toXorChars(""));
    private static final String[] messages = {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))
    };

    private final EventContext context;
    private final Report report;
    private File outputDirectory;
    private HtmlPageDialog resultLoader;
    private File[] outputFiles;

    public ReportExportTask(EventContext context, Report report) {
        super(new StringResource(context, taskTitleKey).toString(), true);
        this.context = context;
        Assert.notNull(report);
        this.report = report;
    }

    public File getOutputDirectory() {
        return outputDirectory;
    }

    public HtmlPageDialog getResultLoader() {
        return resultLoader;
    }

    public File[] getOutputFiles() {
        return outputFiles;
    }

    /**
     * start runs the task; assertSuccess is called before this is returned for chaining, and the
     * results are read after it.
     */
    public ReportExportTask runAndWait() throws Throwable {
        start();
        assertSuccess();
        return this;
    }

    protected void execute() throws Exception {
        ReportGenerationEvent reportEvent = new ReportGenerationEvent(context, report).fire();
        // The output directory is the parent of the main generated file.
        outputDirectory = reportEvent.getFile().getParentFile();
        outputFiles = reportEvent.getFiles();
        URL url = reportEvent.getFile().toURL();
        // The dialog is built for the main file's URL but is not shown here.
        resultLoader = new HtmlPageDialog(context, url);
    }

    protected void onDone() {
        super.onDone();
        // error is set by LongTask when execute failed; its toString becomes the notification
        // argument.
        if (error != null) {
            new Notification(context, messages[1], messages[0], 0)
                    .show(error.toString());
        }
    }

    // Decodes a string stored with a repeating five-value XOR key.
    private static String fromXorChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // The key index cycles with i % 5.
            chars[i] ^= ((char[]) new char[] {0x15, 0x2C, 0xA, 0x70, 0x4E})[i % 5];
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String text) {
        // toCharArray gives a new array; only a one-character input is pre-XORed, with 78.
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 78;
        }
        return chars;
    }
}
