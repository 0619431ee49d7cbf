/*
 * Stands in for both the HTML table renderer and the chart exporter: every method returns an empty
 * string and ignores the model, chart and file it is given.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import java.io.File;
import java.io.IOException;

/**
 * A <code>ReportExporter</code> implementation of the
 * <code>NullObject</code> pattern.
 */
public class NullChartReportWriter extends HtmlTableRenderer implements ReportExporter {

    public String toHtml(ReportTableModel model) {
        return emptyString;
    }

    public String export(ReportChart reportChart, File reportFile) throws IOException {
        return emptyString;
    }

    public String getName() {
        return emptyString;
    }
    
    private static final String emptyString = "";
}
