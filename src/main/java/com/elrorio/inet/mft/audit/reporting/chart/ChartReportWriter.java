package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.imagemap.ImageMapUtilities;

/**
 * Base exporter that renders a {@link ReportChart} to an image file
 * and returns the HTML markup referencing it.
 */
public abstract class ChartReportWriter implements ReportExporter {

    protected int chartType;
    /**
     * Create a new ChartReportWriter instance.
     */
    protected ChartReportWriter() {
        this(0);
    }

    /**
     * Create a new ChartReportWriter instance of the specified chart type.
     *
     * @param type The chart type. This should be one of:
     *             <p/>
     *             <ul>
     *             <li>0 = PNG (used for any value other than 1)</li>
     *             <li>1 = JPEG</li>
     *             </ul>
     */
    public ChartReportWriter(int type) {
        if (type == 1) {
            chartType = type;
        } else {
            chartType = 0;
        }
    }

    // Create a JFreeChart instance using the specified chart model data
    protected abstract JFreeChart createChart(ReportChart chart);

    // Get the chart extension name
    public String getName() {
        return chartType == 1 ? alternateName : defaultName;
    }

    // Save the chart image to the output File and return the HTML markup referencing it
    public String export(ReportChart chart, File output) throws IOException {
        Assert.notNull(chart);
        Assert.isFalse(output.isDirectory(), strings[3]);
        ChartRenderingInfo info = saveChartImage(chart, output);
        StringBuffer markup = new StringBuffer();

        markup.append(strings[0]).append(output.getName()).append("");
        markup.append(strings[1]).append(chart.getWidth()).append("");
        markup.append(strings[4]).append(chart.getHeight()).append("");
        markup.append(strings[5]).append(chart.getTitle()).append("");

        if (chart.isTooltipsEnabled()) {
            markup.append(strings[2]).append(output.getName()).append("");
            markup.append("");
            markup.append(getImageMap(output.getName(), info));
            if (AbstractReportWriter.verbose) {
                markup.append("");
            }
        } else {
            markup.append("");
        }
        return markup.toString();
    }

    protected ChartRenderingInfo saveChartImage(ReportChart reportChart, File output) throws IOException {
        JFreeChart chart = createChart(reportChart);
        int width = reportChart.getWidth();
        int height = reportChart.getHeight();
        ChartRenderingInfo   info   = new ChartRenderingInfo();

        if(chartType == 0) {
            ChartUtilities.saveChartAsPNG(output, chart, width, height, info);
            if(!AbstractReportWriter.verbose)
                return info;
        }
        ChartUtilities.saveChartAsJPEG(output, chart, width, height, info);
        return info;
    }

    // Return an HTML image map for a chart which supports tooltips
    protected String getImageMap(String filename, ChartRenderingInfo info) {
        return ImageMapUtilities.getImageMap(filename, info);
    }

    // Encoded string getter
    private static String getString(char[] chars) {
        if (chars.length == 1) {
            chars[0] ^= 0x35;
        }
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 'A');
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ '3');
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ '4');
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ '!');
                    break;
                case 4:
                    chars[i] = (char) (chars[i] ^ '5');
                    break;
            }
        }
        return new String(chars).intern();
    }

	private static final String alternateName = getString("".toCharArray());
	private static final String defaultName = getString("".toCharArray());
	private static final String[] strings = new String[] { getString("".toCharArray()), getString("".toCharArray()), getString("".toCharArray()), getString("".toCharArray()), getString("".toCharArray()), getString("".toCharArray()) };

}
