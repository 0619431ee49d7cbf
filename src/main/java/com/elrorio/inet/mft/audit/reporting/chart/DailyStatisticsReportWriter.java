/*
 * Builds the table and chart data for a DailyStatistics metrics set, with one entry per inner
 * period, numbered from 1. createTable and createChartData each start with checkMetrics, which
 * compares the object's runtime class with getMetricsClass. Both then read the average upload and
 * download arrays. Table cells are formatted with ByteFormat, while the chart keeps the raw
 * doubles and takes its unit from MeasurementEqualizer. The inherited export method calls both and
 * writes the chart markup before the table markup.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.DailyStatistics;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.ByteFormat.Measurement;

/**
 * Generate report markup for the
 * {@link DailyStatistics} metrics set type.
 */
public class DailyStatisticsReportWriter extends AbstractClassedReportWriter {

    public DailyStatisticsReportWriter(HtmlTableRenderer renderer, ReportExporter exporter) {
        super(renderer, exporter);
    }

    /**
     * The first call loads the class named by strings[2] and caches it in the static field. Later
     * calls return the cached Class. If the class cannot be found, loadClass throws
     * NoClassDefFoundError.
     */
    public Class getMetricsClass() {
        return metricsClass == null ? (metricsClass = loadClass(strings[2])) : metricsClass;
    }

    protected ReportTableModel createTable(Metrics metrics) {
        boolean prev = verbose;
        checkMetrics(metrics);
        DailyStatistics stats = (DailyStatistics) metrics;
        // The row count comes from getInnerPeriods, so both average arrays must hold at least that
        // many entries, or the loop below throws ArrayIndexOutOfBoundsException.
        Object[][] data = new Object[stats.getInnerPeriods()][];
        String[] headers = new String[]{firstColumnHeader, strings[0], strings[1]};
        double[] uploads = stats.getAverageUploads();
        double[] downloads = stats.getAverageDownloads();

        for (int i = 0, l = stats.getInnerPeriods(); i < l; i++) {
            // Example with three inner periods: index 0 becomes row number 1, holding the
            // formatted upload and download averages for that period.
            data[i] = new Object[]{new Integer(i + 1), ByteFormat.format(uploads[i]), ByteFormat.format(downloads[i])};
            if(prev)
                break;
        }
        String title = getMetricsName(metrics);
        return new TableDataset(data, headers, title);
    }

    protected ReportChart createChartData(Metrics metrics) {
        boolean prev = verbose;
        checkMetrics(metrics);
        DailyStatistics stats = (DailyStatistics) metrics;
        double[] uploads = stats.getAverageUploads();
        double[] downloads = stats.getAverageDownloads();
        // Both arrays are passed to equalize together so that uploads and downloads share one
        // Measurement. Its unit is then handed to ChartDataset next to the name and the first
        // column header.
        Measurement m = MeasurementEqualizer.equalize(uploads, downloads);
        String name = getMetricsName(metrics);
        String[] labels = new String[]{strings[0], strings[1]};
        ReportChart chart = new ChartDataset(name, firstColumnHeader, m.unit, labels);

        for (int i = 0, l = stats.getInnerPeriods(); i < l; i++) {
            // Each period number is a series key with two values, upload then download, in the
            // same order as labels. BarChartReportWriter therefore draws each period as a category
            // with one bar per label.
            chart.addValues(new Integer(i + 1), new Number[]{new Double(uploads[i]), new Double(downloads[i])});
            if(prev)
                break;
        }

        return chart;
    }
    
    // Encoded string getter
    private static String getString(char[] chars) {
        // A one-character array gets an extra XOR on that character first.
        if (chars.length == 1) {
            chars[0] ^= 0x27;
        }
        // Each character is then XORed in place with one of five keys, chosen by its index modulo
        // 5. The result is interned, so equal strings share one instance.
        for(int i = 0, l = chars.length; i < l; i++) {
            switch(i % 5) {
                case 0:
                    chars[i] = (char)(chars[i] ^ '\034');
                    break;
                case 1:
                    chars[i] = (char)(chars[i] ^ '\032');
                    break;
                case 2:
                    chars[i] = (char)(chars[i] ^ 's');
                    break;
                case 3:
                    chars[i] = (char)(chars[i] ^ 'H');
                    break;
                case 4:
                    chars[i] = (char)(chars[i] ^ '\'');
                    break;
            }
        }
        return new String(chars).intern();
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * original as its cause, so getMetricsClass needs no throws clause.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch(ClassNotFoundException ex) {
            NoClassDefFoundError err = new NoClassDefFoundError();
            err.initCause(ex);
            throw err;
        }
    }

    /**
     * Static cache shared by every instance; it stays null until the first getMetricsClass call.
     */
    static Class metricsClass;
    /**
     * Serves as the first table column header and is also passed to ChartDataset for the chart.
     */
    private static final String firstColumnHeader = getString("".toCharArray());
    /**
     * Entries 0 and 1 are the upload and download headers and chart labels; entry 2 is the class
     * name used by getMetricsClass.
     */
    private static final String[] strings = new String[]{
        getString("".toCharArray()),
        getString("".toCharArray()),
        getString("".toCharArray())
    };

}
