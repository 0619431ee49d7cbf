package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopAttachmentsReceived;

public class TopReceivedAttachmentsReport extends AbstractReportWriter {
    private static final String filenameLabel = decode(prepareChars(""));
    private static final String countLabel = decode(prepareChars(""));
    private static final int maxTableRows = 50;
    private static final int maxChartItems = 5;

    static Class reportClass;

    private static final String reportClassName = decode(prepareChars(""));

    public TopReceivedAttachmentsReport(HtmlTableRenderer htmlTableRenderer,
                                        ReportExporter reportExporter) {
        super(htmlTableRenderer, reportExporter);
    }

    public Class getMetricsClass() {
        return reportClass == null
                ? (reportClass = loadClass(reportClassName))
                : reportClass;
    }

    protected ReportTableModel createTable(Metrics metrics) {
        boolean verbose = AbstractReportWriter.verbose;
        checkMetrics(metrics);
        TopAttachmentsReceived ta = (TopAttachmentsReceived) metrics;

        String[] filenames = ta.getFilenames();
        int nRows = filenames.length < maxTableRows ? filenames.length : maxTableRows;

        Object[][] rows = new Object[nRows][];
        for (int i = 0; i < nRows; i++) {
            long value = ta.getFileCount(filenames[i]);
            rows[i] = new Object[]{filenames[i], new Long(value)};
            if (verbose) {
                break;
            }
        }

        String[] columns = new String[]{filenameLabel, countLabel};
        String name = indexedName(metrics, nRows);

        return new TableDataset(rows, columns, name);
    }

    protected ReportChart createChartData(Metrics metrics) {
        boolean verbose = AbstractReportWriter.verbose;
        checkMetrics(metrics);
        TopAttachmentsReceived ta = (TopAttachmentsReceived) metrics;

        String[] filenames = ta.getFilenames();
        int nChartItems = filenames.length < maxChartItems ? filenames.length : maxChartItems;

        String name = indexedName(metrics, nChartItems);
        String titlex = filenameLabel;
        String labely = countLabel;

        ReportChart cd = new ChartDataset(name, titlex, labely);

        for (int i = 0; i < nChartItems; i++) {
            long value = ta.getFileCount(filenames[i]);
            cd.addValue(filenames[i], new Long(value));

            if (verbose) {
                break;
            }
        }

        return cd;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x26;
        }
        return chars;
    }

    // Decodes the masked string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
