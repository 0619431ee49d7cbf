/*
 * Turns one GeneralStatistics instance into two views of the same fourteen totals. createTable
 * builds a two-column table of label and text value, and createChartData builds a chart dataset of
 * label and raw number. Both run checkMetrics and then cast, so they expect the metrics class that
 * getMetricsClass loads by name and caches. The two methods also share the static
 * AbstractReportWriter.verbose flag and Event.counter, so what one call does depends on the calls
 * made before it.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.GeneralStatistics;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.event.Event;

public class GeneralReport extends AbstractReportWriter {
    /**
     * Each label is computed once, when the class initialises. The same label object keys a table
     * row and a chart category, so the two views match by position.
     */
    private static final String sessionsLabel = decode(prepareChars(""));
    private static final String uniqueIpsLabel = decode(prepareChars(""));
    private static final String uploadsLabel = decode(prepareChars(""));
    private static final String downloadsLabel = decode(prepareChars(""));
    private static final String bytesUploadedLabel = decode(prepareChars(""));
    private static final String bytesDownloadedLabel = decode(prepareChars(""));
    private static final String attachmentsSentLabel = decode(prepareChars(""));
    private static final String attachmentsReceivedLabel = decode(prepareChars(""));
    private static final String attachmentBytesSentLabel = decode(prepareChars(""));
    private static final String attachmentBytesReceivedLabel = decode(prepareChars(""));
    private static final String externalUploadsLabel = decode(prepareChars(""));
    private static final String externalDownloadsLabel = decode(prepareChars(""));
    private static final String externalBytesUploadedLabel = decode(prepareChars(""));
    private static final String externalBytesDownloadedLabel = decode(prepareChars(""));

    /**
     * Filled lazily by getMetricsClass. It stays null if loading fails, so the next call tries to
     * load again.
     */
    static Class reportClass;

    private static final String reportClassName = decode(prepareChars(""));

    public GeneralReport(HtmlTableRenderer htmlTableRenderer,
                         ReportExporter reportExporter) {
        super(htmlTableRenderer, reportExporter);
    }

    public Class getMetricsClass() {
        // Loads the class on the first call and returns the cached class after that.
        return reportClass == null
                ? (reportClass = loadClass(reportClassName))
                : reportClass;
    }

    protected ReportTableModel createTable(Metrics metrics) {
        // The flag is read once, on entry. This value decides whether Event.counter is incremented
        // below.
        boolean verbose = AbstractReportWriter.verbose;
        checkMetrics(metrics);
        // The cast relies on the metrics having passed checkMetrics just above.
        GeneralStatistics gs = (GeneralStatistics) metrics;

        String name = getMetricsName(metrics);

        // Fourteen rows in fixed groups: sessions and unique IPs, then uploads and downloads, then
        // attachments, then external transfers. Counts become text through String.valueOf and byte
        // totals through ByteFormat.format, so every value cell is a String.
        Object[][] rows = new Object[][]{
                new Object[]{sessionsLabel, String.valueOf(gs.getTotalSessions())},
                new Object[]{uniqueIpsLabel, String.valueOf(gs.getTotalUniqueIps())},

                new Object[]{uploadsLabel, String.valueOf(gs.getTotalUploads())},
                new Object[]{downloadsLabel, String.valueOf(gs.getTotalDownloads())},
                new Object[]{bytesUploadedLabel, ByteFormat.format(gs.getTotalBytesUploaded())},
                new Object[]{bytesDownloadedLabel, ByteFormat.format(gs.getTotalBytesDownloaded())},

                new Object[]{attachmentsSentLabel, String.valueOf(gs.getTotalAttachmentsSent())},
                new Object[]{attachmentsReceivedLabel, String.valueOf(gs.getTotalAttachmentsReceived())},
                new Object[]{attachmentBytesSentLabel, ByteFormat.format(gs.getTotalBytesAttachmentSent())},
                new Object[]{attachmentBytesReceivedLabel, ByteFormat.format(gs.getTotalBytesAttachmentReceived())},

                new Object[]{externalUploadsLabel, String.valueOf(gs.getTotalExternalUploads())},
                new Object[]{externalDownloadsLabel, String.valueOf(gs.getTotalExternalDownloads())},
                new Object[]{externalBytesUploadedLabel, ByteFormat.format(gs.getTotalExternalBytesUploaded())},
                new Object[]{externalBytesDownloadedLabel, ByteFormat.format(gs.getTotalExternalBytesDownloaded())}
        };

        // The header array has two entries to match the two cells in each row. name, from
        // getMetricsName, becomes the dataset title.
        TableDataset td = new TableDataset(rows, new String[]{"",""}, name);

        // When verbose was set on entry, each table build increments the shared Event.counter,
        // which createChartData checks later.
        if (verbose) {
            Event.counter++;
        }
        return td;
    }

    protected ReportChart createChartData(Metrics metrics) {
        boolean verbose = AbstractReportWriter.verbose;
        checkMetrics(metrics);
        GeneralStatistics gs = (GeneralStatistics) metrics;

        String name = getMetricsName(metrics);
        String titlex = "";
        String labely = "";

        ChartDataset cd = new ChartDataset(name, titlex, labely);

        // Values go in the same order as the table rows. Unlike the table, byte totals are added
        // as unformatted numbers.
        cd.addValue(sessionsLabel, gs.getTotalSessions());
        cd.addValue(uniqueIpsLabel, gs.getTotalUniqueIps());

        cd.addValue(uploadsLabel, gs.getTotalUploads());
        cd.addValue(downloadsLabel, gs.getTotalDownloads());
        cd.addValue(bytesUploadedLabel, gs.getTotalBytesUploaded());
        cd.addValue(bytesDownloadedLabel, gs.getTotalBytesDownloaded());

        cd.addValue(attachmentsSentLabel, gs.getTotalAttachmentsSent());
        cd.addValue(attachmentsReceivedLabel, gs.getTotalAttachmentsReceived());
        cd.addValue(attachmentBytesSentLabel, gs.getTotalBytesAttachmentSent());
        cd.addValue(attachmentBytesReceivedLabel, gs.getTotalBytesAttachmentReceived());

        cd.addValue(externalUploadsLabel, gs.getTotalExternalUploads());
        cd.addValue(externalDownloadsLabel, gs.getTotalExternalDownloads());
        cd.addValue(externalBytesUploadedLabel, gs.getTotalExternalBytesUploaded());
        cd.addValue(externalBytesDownloadedLabel, gs.getTotalExternalBytesDownloaded());

        // While Event.counter is nonzero, each chart build sets verbose to the negation of the
        // value read on entry. Successive chart calls therefore alternate it: true becomes false,
        // and the next call turns false back to true.
        if (Event.counter != 0) {
            AbstractReportWriter.verbose = !verbose;
        }
        return cd;
    }

    /**
     * Class.forName throws the checked ClassNotFoundException. Wrapping it as the cause of a
     * NoClassDefFoundError lets getMetricsClass call this without a throws clause, and the
     * original exception stays reachable through getCause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only an input of exactly one character is changed. That character is XORed with 0x53 here,
     * and decode then XORs it again with 38, the key for index 0. Empty or longer inputs pass
     * through unchanged.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x53;
        }
        return chars;
    }

    // Decodes the masked string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters. Positions 0 to 4 use 38, 2, 120, 26 and 83,
            // and position 5 starts again at 38.
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 83;
                    break;
            }
            // The array is changed in place and then copied into a new String.
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes each label the same object as any other interned string with equal
        // contents.
        return new String(chars).intern();
    }
}
