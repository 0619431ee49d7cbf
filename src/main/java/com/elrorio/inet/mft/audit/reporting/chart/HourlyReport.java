/*
 * Turns one HourlyStatistics instance into a table and a chart of average uploads and downloads
 * for each inner period, numbered from 0. Both builders check and cast the metrics, read the two
 * averages arrays, and walk getInnerPeriods() entries, so each array must hold at least that many
 * values. The chart builder first passes both arrays to MeasurementEqualizer to get one unit for
 * the y axis.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.HourlyStatistics;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.ByteFormat.Measurement;

public class HourlyReport extends AbstractClassedReportWriter {
    private static final String title = decode(prepareChars(""));
    static Class reportClass;

    /**
     * labels[0] is the class name for getMetricsClass. labels[2] heads the uploads column and
     * series, and labels[1] heads the downloads.
     */
    private static final String[] labels = new String[]{
            decode(prepareChars("")),
            decode(prepareChars("")),
            decode(prepareChars(""))
    };

    public HourlyReport(HtmlTableRenderer htmlTableRenderer,
                        ReportExporter reportExporter) {
        super(htmlTableRenderer, reportExporter);
    }

    public Class getMetricsClass() {
        // Cached in reportClass after the first successful load.
        return reportClass == null
                ? (reportClass = loadClass(labels[0]))
                : reportClass;
    }

    protected ReportTableModel createTable(Metrics metrics) {
        boolean verbose = AbstractReportWriter.verbose;
        checkMetrics(metrics);
        HourlyStatistics hs = (HourlyStatistics) metrics;

        // Sized from getInnerPeriods. When verbose was set on entry, the loop stops after row 0
        // and the later entries stay null.
        Object[][] rows = new Object[hs.getInnerPeriods()][];

        double[] ups = hs.getAverageUploads();
        double[] downs = hs.getAverageDownloads();
        for (int i = 0, k = hs.getInnerPeriods(); i < k; i++) {
            // Each row holds the period index as an Integer, followed by the upload and download
            // averages as text from ByteFormat.format.
            rows[i] = new Object[]{
                    new Integer(i),
                    new String(ByteFormat.format(ups[i])),
                    new String(ByteFormat.format(downs[i]))
            };
            if (verbose) {
                break;
            }
        }

        // The header order matches the cell order: period, uploads, downloads.
        String[] columns = new String[]{title, labels[2], labels[1]};
        String name = getMetricsName(metrics);

        return new TableDataset(rows, columns, name);
    }

    protected ReportChart createChartData(Metrics metrics) {
        boolean verbose = AbstractReportWriter.verbose;
        checkMetrics(metrics);
        HourlyStatistics hs = (HourlyStatistics) metrics;

        double[] ups = hs.getAverageUploads();
        double[] downs = hs.getAverageDownloads();

        // Both series are passed together so that one Measurement covers them. Only its unit is
        // used, as the y-axis label.
        Measurement m = MeasurementEqualizer.equalize(ups, downs);

        String name = getMetricsName(metrics);
        String titlex = title;

        String[] seriesLabels = new String[]{labels[2], labels[1]};
        ReportChart rc = new ChartDataset(name, titlex, m.unit, seriesLabels);

        for (int i = 0, k = hs.getInnerPeriods(); i < k; i++) {
            // Period i keys a pair of Doubles, upload then download, in the same order as
            // seriesLabels. When verbose was set on entry, only period 0 is added.
            rc.addValues(new Integer(i), new Number[]{new Double(ups[i]), new Double(downs[i])});
            if (verbose) {
                break;
            }
        }

        return rc;
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError that keeps the original as
     * its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * A one-character input is XORed with 0x4e here and then with 51 in decode. Inputs of any
     * other length are returned as they are.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4e;
        }
        return chars;
    }

    // Decodes the masked string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys cycle every five characters: 51, 111, 26, 43, 78, then 51 again.
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
