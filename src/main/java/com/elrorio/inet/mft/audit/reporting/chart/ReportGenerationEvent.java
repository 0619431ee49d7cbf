package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.io.File;

/**
 * An event fired when a report is generated.
 */
public class ReportGenerationEvent extends Event {

    /**
     * Create a new ReportGenerationEvent instance.
     *
     * @param context The EventContext instance.
     * @param report  The Report that is being generated.
     */
    public ReportGenerationEvent(EventContext context, Report report) {
        super(context);
        Assert.notNull(report);
        this.report = report;
    }

    /**
     * Report property getter.
     *
     * @return The report that is being generated.
     */
    public Report getReport() {
        return report;
    }

    /**
     * Main File property getter.
     *
     * @return The main generated File.
     */
    public File getFile() {
        return outputFile;
    }

    /**
     * File array property getter.
     *
     * @return The array of generated Files.
     */
    public File[] getFiles() {
        return outputFiles;
    }

    /**
     * Set the generated file and file array.
     *
     * @param file  The main generated File instance.
     * @param array The array of generated Files.
     */
    public void setResult(File file, File[] array) {
        Assert.notNull(file);
        outputFile = file;
        outputFiles = array;
        setHandled();
    }

    /**
     * Exception property getter.
     *
     * @return An exception which caused an error in Report generation.
     */
    public Exception getException() {
        return exception;
    }

    /**
     * Set the generation error state.
     *
     * @param ex Exception which caused an error in Report generation.
     */
    public void setException(Exception ex) {
        Assert.notNull(ex);
        exception = ex;
        setHandled();
    }

    /**
     * Fire this event to all listeners.
     *
     * @return This ReportGenerationEvent instance.
     * @throws HandleException If the event was not handled.
     */
    public ReportGenerationEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ReportEventHandler) handler).handle(this);
    }

    private final Report report;
    private File outputFile;
    private File[] outputFiles;
    private Exception exception;
}
