/*
 * Workflow action that finds an audit report by name, runs it, and writes its output into a
 * directory. execute does nothing when no directory is set; otherwise it optionally empties the
 * directory, looks the report up through a query event, runs a ReportTask and waits for it, then
 * hands the built report to a ReportWriter with the shared exporter list. The formatters are
 * static, so every instance shares them, and execute is synchronized so one instance generates one
 * report at a time.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.MetricsExporter;
import com.elrorio.inet.mft.audit.reporting.ReportTask;
import com.elrorio.inet.mft.audit.reporting.ReportsQueryEvent;
import com.elrorio.inet.mft.audit.reporting.chart.BarChartReportWriter;
import com.elrorio.inet.mft.audit.reporting.chart.DailyStatisticsReportWriter;
import com.elrorio.inet.mft.audit.reporting.chart.GeneralReport;
import com.elrorio.inet.mft.audit.reporting.chart.HourlyReport;
import com.elrorio.inet.mft.audit.reporting.chart.HtmlTableRenderer;
import com.elrorio.inet.mft.audit.reporting.chart.MonthlyReport;
import com.elrorio.inet.mft.audit.reporting.chart.NullChartReportWriter;
import com.elrorio.inet.mft.audit.reporting.chart.ReportExporter;
import com.elrorio.inet.mft.audit.reporting.chart.ReportGenerationEvent;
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
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

/**
 * Generates the named report into the specified output directory.
 */
public class RunReportAction extends AbstractAction {

  private static final String CSSCLASS = decodeString(toXorChars(""));
  private static final String DESCRIPTION = decodeString(toXorChars(""));
  private static final String[] FIELDS = {decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))};
  /**
   * Four properties: a required plain entry, a directory field, a boolean field that defaults to
   * false, and the shared logging descriptor.
   */
  private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[]{new PropertyDescriptor(decodeString(toXorChars("")), true), new PropertyDescriptor(decodeString(toXorChars("")), false, new DirectoryField()), new PropertyDescriptor(decodeString(toXorChars("")), false, new BooleanField(false)), LOG_ACTION_DESCRIPTOR};
  /**
   * Static fields initialize in textual order, so CSSCLASS is already set when this renderer is
   * built.
   */
  private static final HtmlTableRenderer TABLE_FORMAT = new HtmlTableRenderer(null, CSSCLASS);
  private static final ReportExporter CHART_FORMAT = new BarChartReportWriter(0);
  /**
   * Thirteen exporters share the table renderer; all but the general one also share the bar chart
   * writer, while the general one gets a NullChartReportWriter.
   */
  private static final MetricsExporter[] METRIC_FORMATS = new MetricsExporter[]{new GeneralReport(TABLE_FORMAT, new NullChartReportWriter()), new HourlyReport(TABLE_FORMAT, CHART_FORMAT), new DailyStatisticsReportWriter(TABLE_FORMAT, CHART_FORMAT), new MonthlyReport(TABLE_FORMAT, CHART_FORMAT), new TopUsersReport(TABLE_FORMAT, CHART_FORMAT), new TopHostsReport(TABLE_FORMAT, CHART_FORMAT), new TopUploadsReport(TABLE_FORMAT, CHART_FORMAT), new TopExternalUploadsReport(TABLE_FORMAT, CHART_FORMAT), new TopDownloadsReport(TABLE_FORMAT, CHART_FORMAT), new TopExternalDownloadsReport(TABLE_FORMAT, CHART_FORMAT), new TopSentAttachmentsReport(TABLE_FORMAT, CHART_FORMAT), new TopReceivedAttachmentsReport(TABLE_FORMAT, CHART_FORMAT), new TopErrorsReport(TABLE_FORMAT, CHART_FORMAT)};

  public PropertyDescriptor[] getPropertyDescriptors() {
    return DESCRIPTORS;
  }

  public String getDescription() {
    return DESCRIPTION;
  }

  /**
   * Get the clear directory flag.
   * @return the clear directory flag.
   */
  public boolean getClearDirectory() {
    return clearDirectory;
  }

  /**
   * Set the clear directory flag.
   * @param clearDirectory the clear directory flag.
   */
  public void setClearDirectory(boolean clearDirectory) {
    this.clearDirectory = clearDirectory;
  }

  /**
   * Get the report name.
   * @return the report name.
   */
  public String getReportName() {
    return reportName;
  }

  /**
   * Set the report name.
   * @param reportName the report name.
   */
  public void setReportName(String reportName) {
    // Checked before it is stored; lookup in getReport ignores case, so "Daily" and "daily" select
    // the same report.
    Assert.isValidString(reportName);
    this.reportName = reportName;
  }

  /**
   * Get the report directory.
   * @return the report directory.
   */
  public String getDirectory() {
    return directory;
  }

  /**
   * Set the report directory.
   * @param directory the report directory.
   */
  public void setDirectory(String directory) {
    this.directory = directory;
  }

  protected synchronized void execute() throws Exception {
    // Without a directory the action returns at once, leaving resultMessage unset and never
    // looking up the report.
    if (!StringTools.isValidString(directory)) {
      return;
    }
    // Clearing has to come before writing, or it would remove the report just written.
    prepareDirectory();
    Report report = buildReport();
    formatReport(report);
    // Reached only when no earlier step threw.
    resultMessage = FIELDS[2].concat(reportName).concat(FIELDS[3]);
  }

  private void prepareDirectory() {
    if (clearDirectory) {
      // Runs only when the flag is set, which by default it is not.
      FileTools.clearDirectory(new File(directory));
    }
  }

  private Report buildReport() throws Exception {
    Report report = getReport();
    ReportTask reportTask = new ReportTask(domain, report);
    // run() executes on the calling thread; the loop below then checks isDone once per second
    // before the report is built.
    reportTask.run();
    while (!reportTask.isDone()) {
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        // keep waiting until the task is done
      }
    }
    return reportTask.buildReport();
  }

  private Report getReport() throws Exception {
    // Fetches every report of the domain; the first whose name matches reportName ignoring case is
    // returned.
    Report[] reports = (new ReportsQueryEvent(domain)).fireAndAssert().getReports();
    for (int i = 0; i < reports.length; i++) {
      Report report = reports[i];
      if (report.getName().equalsIgnoreCase(reportName)) {
        return report;
      }
    }
    // No report matched, so the action fails with a message that embeds the requested name.
    throw new Exception(FIELDS[0] + reportName + FIELDS[1]);
  }

  private void formatReport(Report report) throws Exception {
    // The writer receives the output directory and all thirteen exporters.
    ReportWriter writer = new ReportWriter(domain, new File(directory), METRIC_FORMATS);
    ReportGenerationEvent reportEvent = new ReportGenerationEvent(domain, report);
    writer.handle(reportEvent);
    // A null file on the event after handling counts as failure.
    if (reportEvent.getFile() == null) {
      throw new Exception(FIELDS[4]);
    }
  }

  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    // Only one-character input is XORed here with a fixed value; anything longer goes to
    // decodeString unchanged.
    if (chars.length == 1) {
      chars[0] ^= 0x77;
    }
    return chars;
  }

  // Decodes an obfuscated string constant with a repeating five-value XOR key.
  private static String decodeString(char[] chars) {
    // Each char is XORed with a key picked by its index modulo 5, so index 7 uses the case-2 key;
    // interning makes equal results share one instance.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 46;
          break;
        case 1:
          key = 61;
          break;
        case 2:
          key = 24;
          break;
        case 3:
          key = 22;
          break;
        default:
          key = 119;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * Defaults to false, matching the BooleanField(false) default in DESCRIPTORS.
   */
  private boolean clearDirectory;
  private String reportName;
  private String directory;
}
