package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.MetricsExporter;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class for Metrics Report creation classes.
 */
public abstract class AbstractReportWriter implements MetricsExporter {

    /**
     * Create a new AbstractReportWriter instance.
     *
     * @param renderer The TableModel data HTML renderer.
     * @param exporter The chart report exporter.
     */
    protected AbstractReportWriter(HtmlTableRenderer renderer, ReportExporter exporter) {
        Assert.notNull(renderer);
        Assert.notNull(exporter);
        this.tableRenderer = renderer;
        this.chartWriter = exporter;
    }

    /**
     * Create HTML table markup based on the
     * specified Metrics instance.
     *
     * @param metrics The Metrics instance.
     * @return The HTML report TableModel.
     */
    protected abstract ReportTableModel createTable(Metrics metrics);

    /**
     * Creates chart report model data based on
     * the specified Metrics instance.
     *
     * @param metrics The Metrics instance.
     * @return The HTML-embedded report ChartModel.
     */
    protected abstract ReportChart createChartData(Metrics metrics);

    public File export(Metrics metrics, Writer writer, File reportDirectory) throws IOException {
        Assert.isTrue(reportDirectory.isDirectory(), strings[0]);
        checkMetrics(metrics);
        File output = new File(reportDirectory, uniqueFileName(metrics));
        ReportChart chart = createChartData(metrics);
        ReportTableModel table = createTable(metrics);

        writer.write(chartWriter.export(chart, output));
        writer.write(strings[1]);
        writer.write(tableRenderer.toHtml(table));
        writer.flush();
        return output;
    }

    // Check metrics type equality
    protected void checkMetrics(Metrics metrics) {
        Assert.areEqual(metrics.getClass(), getMetricsClass(), strings[2]);
    }

    // Get  Metrics name
    protected String getMetricsName(Metrics metrics) {
        return metrics.getName();
    }

    // Create an indexed name using the  Metrics name, and an index indicator
    protected String indexedName(Metrics metrics, int ordinal) {
        return new StringBuffer()
                .append(getMetricsName(metrics))
                .append(strings[3])
                .append(ordinal)
                .append("").toString();
    }

    // Get a unique file name based on the
    // specified  Metrics name, a running counter
    // and the chart extension
    protected synchronized String uniqueFileName(Metrics metrics) {
        String name = nameMatcher.reset(metrics.getName()).replaceAll("");
        String unique = new StringBuffer().append(name).append(Long.toString(fileCounter++)).toString();
        return new StringBuffer().append(unique).append(chartWriter.getName()).toString();
    }

    protected HtmlTableRenderer tableRenderer;
    protected ReportExporter chartWriter;
    private static final String emptyString = "";
    private static final Matcher nameMatcher = Pattern.compile(getString("".toCharArray())).matcher(emptyString);
    private static long fileCounter = 0;

    public static boolean verbose = false;

    // Encoded string getter
    private static String getString(char[] chars) {
        if (chars.length == 1) {
            chars[0] ^= 0x3c;
        }
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ ':');
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ '6');
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 'S');
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ ' ');
                    break;
                case 4:
                    chars[i] = (char) (chars[i] ^ '<');
                    break;
            }
        }
        return new String(chars).intern();
    }
    
    private static final String[] strings = new String[] { getString("".toCharArray()), getString("".toCharArray()), getString("".toCharArray()), getString("".toCharArray()) };
}
