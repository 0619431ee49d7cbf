/*
 * Binds itself on an event context as the handler for a class resolved by name. On application
 * init it creates a ReportWriter over a fixed report file and a fixed array of report exporters.
 * All of that shared setup is built once, in the static block, when the class is initialized: one
 * HtmlTableRenderer, one BarChartReportWriter and thirteen exporters. Every instance reuses the
 * same file and exporter array, and the resolved class is cached in a static field after the first
 * constructor call.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.MetricsExporter;
import com.elrorio.inet.mft.audit.reporting.chart.BarChartReportWriter;
import com.elrorio.inet.mft.audit.reporting.chart.DailyStatisticsReportWriter;
import com.elrorio.inet.mft.audit.reporting.chart.GeneralReport;
import com.elrorio.inet.mft.audit.reporting.chart.HourlyReport;
import com.elrorio.inet.mft.audit.reporting.chart.HtmlTableRenderer;
import com.elrorio.inet.mft.audit.reporting.chart.MonthlyReport;
import com.elrorio.inet.mft.audit.reporting.chart.NullChartReportWriter;
import com.elrorio.inet.mft.audit.reporting.chart.ReportExporter;
import com.elrorio.inet.mft.audit.reporting.chart.ReportWriter;
import com.elrorio.inet.mft.audit.reporting.chart.TopDownloadsReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopErrorsReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopExternalDownloadsReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopExternalUploadsReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopHostsReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopReceivedAttachmentsReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopSentAttachmentsReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopUploadsReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopUsersReport;
import com.elrorio.util.Assert;
import com.elrorio.util.application.ApplicationInitEvent;
import com.elrorio.util.application.ApplicationInitEvent$Handler;
import com.elrorio.util.event.EventContext;

import java.io.File;

public class ReportInitHandler implements ApplicationInitEvent$Handler {

    private static final String handlerName;
    private static final String handlerClassName = xorDecode(
        toXorChars(""));
    private static final HtmlTableRenderer auditLogger;
    private static final ReportExporter defaultReportType;
    private static final File reportFile;
    private static final MetricsExporter[] reportTypes;
    private final EventContext eventContext;
    static Class handlerClass;

    public ReportInitHandler(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        // The class is resolved on the first construction and cached in handlerClass, and later
        // instances reuse it. If the name cannot be resolved, loadClass throws
        // NoClassDefFoundError before bind is reached, so nothing is bound.
        eventContext.bind(handlerClass == null ? (handlerClass = loadClass(handlerClassName)) : handlerClass, this);
    }

    public void handle(ApplicationInitEvent applicationInitEvent) {
        // A new ReportWriter is created on every init event, and no reference to it is kept here.
        new ReportWriter(eventContext, reportFile, reportTypes);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            // Wraps the checked exception in an unchecked error whose cause keeps the original
            // lookup failure, so callers such as the constructor need no throws clause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    // Decodes an obfuscated string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] ^= 0x1e;
        return chars;
    }

    private static String xorDecode(char chars[]) {
        for(int i = 0; i < chars.length; i++)
            chars[i] = (char)(chars[i] ^ "1'\020k\036"
                       .charAt(i % 5));

        return (new String(chars)).intern();
    }

    static {
        // This block comes after the field initializers, so handlerClassName is already set.
        // handlerName has to be set here before the renderer that receives it is built.
        handlerName = xorDecode(toXorChars(""));
        auditLogger = new HtmlTableRenderer(null, handlerName);
        defaultReportType = new BarChartReportWriter(0);
        reportFile = new File(xorDecode(
            toXorChars("")));
        // The thirteen exporters share the one renderer. The general report gets a
        // NullChartReportWriter, while the other twelve share the single BarChartReportWriter
        // built above.
        reportTypes = (new MetricsExporter[] {
            new GeneralReport(auditLogger, new NullChartReportWriter()), new HourlyReport(auditLogger, defaultReportType), new DailyStatisticsReportWriter(auditLogger, defaultReportType), new MonthlyReport(auditLogger, defaultReportType), new TopUsersReport(auditLogger, defaultReportType), new TopHostsReport(auditLogger, defaultReportType), new TopUploadsReport(auditLogger, defaultReportType), new TopExternalUploadsReport(auditLogger, defaultReportType), new TopDownloadsReport(auditLogger, defaultReportType), new TopExternalDownloadsReport(auditLogger, defaultReportType), new TopSentAttachmentsReport(auditLogger, defaultReportType), new TopReceivedAttachmentsReport(auditLogger, defaultReportType), new TopErrorsReport(auditLogger, defaultReportType)
        });
    }
}
