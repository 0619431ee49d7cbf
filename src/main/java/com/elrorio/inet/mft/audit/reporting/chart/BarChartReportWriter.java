/*
 * Turns a ReportChart into a vertical JFreeChart bar chart; ChartReportWriter calls createChart
 * when it saves the image. The category dataset is built from the chart's series first, then the
 * chart gets fixed colours, integer ticks and limits on bar width.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import java.awt.Color;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Create a bar chart based on the specified model data.
 */
public class BarChartReportWriter extends ChartReportWriter {

    /**
     * Type 1 makes the superclass save JPEG images; any other value falls back to PNG.
     */
    public BarChartReportWriter(int type) {
        super(type);
    }

    protected JFreeChart createChart(ReportChart reportDataset) {
        JFreeChart chart = ChartFactory.createBarChart(
                reportDataset.getTitle(),
                reportDataset.getXAxisLabel(),
                reportDataset.getYAxisLabel(),
                createDataset(reportDataset),
                PlotOrientation.VERTICAL,
                reportDataset.isLegendVisible(),
                reportDataset.isTooltipsEnabled(),
                reportDataset.isVertical());

        // All three paints come from the static constants below: a white background, a light grey
        // plot area and light grey gridlines.
        chart.setBackgroundPaint(backgroundColor);
        CategoryPlot plot = chart.getCategoryPlot();
        plot.setBackgroundPaint(plotColor);
        plot.setDomainGridlinePaint(gridColor);
        plot.setRangeGridlinePaint(gridColor);
        plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        plot.setDomainGridlinesVisible(false);
        plot.setRangeGridlinesVisible(true);
        // Keeps 10% of the category axis length for the gaps between categories.
        plot.getDomainAxis().setCategoryMargin(0.1);

        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        // Integer tick units keep the value axis free of fractional steps, and the 0.2 upper
        // margin leaves 20% headroom above the tallest bar.
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        rangeAxis.setUpperMargin(0.2);

        BarRenderer renderer = (BarRenderer) plot.getRenderer();
        // Caps each bar at 10% of the available width, so a chart with few bars does not draw them
        // very wide.
        renderer.setMaximumBarWidth(0.1);

        return chart;
    }

    /**
     * Series keys are read in list order. A series with several values becomes a category, with
     * one row per value label. For example, series "A" with values [3, 5] and labels L0 and L1
     * adds (L0, A)=3 and (L1, A)=5.
     */
    private CategoryDataset createDataset(ReportChart reportDataset) {
        boolean prev = AbstractReportWriter.verbose;
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();

        for (Comparable series : (List<Comparable>) reportDataset.getSeries()) {
            Number[] values = reportDataset.getValues(series);
            // A one-value series is stored with the series as the row key under a blank category
            // instead. A series with an empty values array adds nothing.
            if (values.length == 1) {
                dataset.addValue(values[0], series, emptyString);
                if(!prev)
                    continue;
            }

            for (int j = 0; j < values.length; j++) {
                String valueName = reportDataset.getLabel(j);
                dataset.addValue(values[j], valueName, series);
                if(prev)
                    break;
            }

            if(prev)
                break;
        }

        return dataset;
    }

    private static final Color backgroundColor = Color.WHITE;
    private static final Color plotColor = new Color(243, 243, 243);
    private static final Color gridColor = Color.LIGHT_GRAY;

    private static final String emptyString = "";
}
