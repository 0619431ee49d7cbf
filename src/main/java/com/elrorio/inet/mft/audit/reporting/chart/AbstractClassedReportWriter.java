package com.elrorio.inet.mft.audit.reporting.chart;

/**
 * Abstract base class for all classed Metrics-dependent
 * report generation classes.
 */
public abstract class AbstractClassedReportWriter extends AbstractReportWriter {

    /**
     * Create a new AbstractClassedReportWriter instance
     *
     * @param renderer The TableModel data HTML renderer
     * @param exporter The chart report exporter
     */
    protected AbstractClassedReportWriter(HtmlTableRenderer renderer, ReportExporter exporter) {
        super(renderer, exporter);
    }

    /**
     * Metrics type associated with this instance
     *
     * @return The Metrics class handled by this instance
     */
    public abstract Class getMetricsClass();

    // Encoded string getter
    private static String getString(char[] chars) {
        if (chars.length == 1) {
            chars[0] ^= 0x5c;
        }
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ '\024');
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 's');
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ '}');
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ '\035');
                    break;
                case 4:
                    chars[i] = (char) (chars[i] ^ '\\');
                    break;
            }
        }
        return new String(chars).intern();
    }

    protected static final String firstSharedText;
    protected static final String secondSharedText = getString("".toCharArray());
    protected static final String thirdSharedText;

    static {
        firstSharedText = getString("".toCharArray());
        thirdSharedText = getString("".toCharArray());
    }

}
