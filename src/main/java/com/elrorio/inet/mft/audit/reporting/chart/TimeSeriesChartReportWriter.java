/*
 * Renders a ReportChart as a JFreeChart XY step chart with time on the x axis. Each instance fixes
 * one JFreeChart period class at construction, chosen by a PERIOD_ selector and loaded by name
 * through static caches. createChart turns each Date key into a RegularTimePeriod of that class
 * and plots the first value per key in a single series. It then sets a fixed date format on the
 * domain axis. Saving the image and building the markup are inherited from ChartReportWriter.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.util.Assert;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

/**
 * Generate markup for a time series step chart.
 */
public class TimeSeriesChartReportWriter extends ChartReportWriter {

    /**
     * Selector for the first supported sample period class.
     */
    public static final int PERIOD_FIRST = 0;
    /**
     * Selector for the second supported sample period class.
     */
    public static final int PERIOD_SECOND = 1;
    /**
     * Selector for the third supported sample period class.
     */
    public static final int PERIOD_THIRD = 2;

    /**
     * Constructor (specifying sample period type)
     *
     * @param period The sample period type
     */
    public TimeSeriesChartReportWriter(int period) {
        // Relies on the implicit no-argument superclass constructor, so the chart type is 0 and
        // images are PNG. An unknown period throws IllegalArgumentException here.
        this.periodClass = periodClassFor(period);
    }

    /**
     * Constructor (specifying sample period type and chart type)
     *
     * @param period The sample period type
     * @param type   The chart type
     */
    public TimeSeriesChartReportWriter(int period, int type) {
        super(type);
        // Type 1 gives JPEG and any other value PNG. The period is then resolved just as in the
        // one-argument constructor.
        this.periodClass = periodClassFor(period);
    }

    protected JFreeChart createChart(ReportChart reportDataset) {
        // The dataset comes from createTimeSeriesDataset; its single series holds one point per
        // distinct period.
        JFreeChart chart = ChartFactory.createXYStepChart(
                reportDataset.getTitle(),
                reportDataset.getXAxisLabel(),
                reportDataset.getYAxisLabel(),
                createTimeSeriesDataset(reportDataset),
                PlotOrientation.VERTICAL,
                reportDataset.isLegendVisible(),
                reportDataset.isTooltipsEnabled(),
                reportDataset.isVertical());
        XYPlot plot = chart.getXYPlot();
        DateAxis domainAxis = (DateAxis) plot.getDomainAxis();
        // The cast holds because a TimeSeriesCollection yields a date domain axis. The override
        // replaces JFreeChart's automatic tick labels with the one SimpleDateFormat pattern in
        // strings[5].
        domainAxis.setDateFormatOverride(new SimpleDateFormat(strings[5]));
        return chart;
    }

    // Create an XYDataset for step chart output
    private XYDataset createDataset(ReportChart reportDataset) {
        boolean prev = AbstractReportWriter.verbose;
        TimeSeriesCollection dataset = new TimeSeriesCollection();
        TimeSeries series = new TimeSeries(strings[0], periodClass);

        // The series is added to the collection before it is filled; the collection holds that
        // same object, so later addOrUpdate calls show up in the dataset.
        dataset.addSeries(series);
        for (Date date : (List<Date>) reportDataset.getSeries()) {
            RegularTimePeriod timePeriod = toTimePeriod(date);
            Number[] values = reportDataset.getValues(date);
            series.addOrUpdate(timePeriod, values[0]);
            if(prev)
                break;
        }

        return dataset;
    }

    // Create a TimeSeriesCollection for time series chart output
    private TimeSeriesCollection createTimeSeriesDataset(ReportChart reportDataset) {
        boolean prev = AbstractReportWriter.verbose;
        TimeSeriesCollection dataset = new TimeSeriesCollection();
        TimeSeries series = new TimeSeries(strings[0], periodClass);

        dataset.addSeries(series);
        // getSeries must hold only Date keys; any other element throws ClassCastException in the
        // loop.
        for (Date date : (List<Date>) reportDataset.getSeries()) {
            RegularTimePeriod timePeriod = toTimePeriod(date);
            Number[] values = reportDataset.getValues(date);
            // Only values[0] is plotted, so an empty values array throws
            // ArrayIndexOutOfBoundsException. When two dates fall in the same period, addOrUpdate
            // overwrites the earlier value, so the later date in list order wins.
            series.addOrUpdate(timePeriod, values[0]);
            if(prev)
                break;
        }

        return dataset;
    }

    // Get the time period class
    private Class periodClassFor(int periodType)
            throws IllegalArgumentException {
        // Each selector has its own static cache, filled on first use; for example, PERIOD_SECOND
        // loads the class named by strings[2]. Any other int, such as 3 or -1, throws
        // IllegalArgumentException with strings[4] as the message.
        if (PERIOD_FIRST == periodType) {
            return firstPeriodClass == null ? (firstPeriodClass = loadClass(strings[3])) : firstPeriodClass;
        } else if (PERIOD_SECOND == periodType) {
            return secondPeriodClass == null ? (secondPeriodClass = loadClass(strings[2])) : secondPeriodClass;
        } else if (PERIOD_THIRD == periodType) {
            return thirdPeriodClass == null ? (thirdPeriodClass = loadClass(strings[1])) : thirdPeriodClass;
        } else {
            throw new IllegalArgumentException(strings[4]);
        }
    }

    // Convert a Date to a RegularTimePeriod
    private RegularTimePeriod toTimePeriod(Date date) {
        // A null date fails the Assert before JFreeChart is called.
        Assert.notNull(date);
        // Dates inside the same period map to equal RegularTimePeriods, which is what lets
        // addOrUpdate merge them; the bucketing uses JFreeChart's default time zone.
        return RegularTimePeriod.createInstance(periodClass, date, RegularTimePeriod.DEFAULT_TIME_ZONE);
    }

    /**
     * Set once by the constructor and never null, because Class.forName either returns a class or
     * periodClassFor throws.
     */
    private Class periodClass;
    private static final String emptyString = "";
    /**
     * Static caches shared by all instances; each stays null until its matching selector is first
     * used.
     */
    static Class firstPeriodClass, secondPeriodClass, thirdPeriodClass;

    // Encoded string getter
    private static String getString(char[] chars) {
        // A one-character array gets an extra XOR on that character first.
        if (chars.length == 1) {
            chars[0] ^= 0x4c;
        }
        // Each character is then XORed in place with one of five keys, chosen by its index modulo
        // 5. The result is interned, so equal strings share one instance.
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ '|');
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ '\002');
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ '5');
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ '\003');
                    break;
                case 4:
                    chars[i] = (char) (chars[i] ^ 'L');
                    break;
            }
        }
        return new String(chars).intern();
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError that keeps the original as
     * its cause, so periodClassFor can be called from constructors without a throws clause for it.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            NoClassDefFoundError err = new NoClassDefFoundError();
            err.initCause(ex);
            throw err;
        }
    }
    
    /**
     * Roles by index: 0 is the series name, 1 to 3 are period class names, 4 is the error message
     * and 5 is the date pattern. It is initialized during class initialization, so it is ready
     * before any constructor calls periodClassFor.
     */
    private static final String[] strings = new String[] { getString("".toCharArray()), getString("".toCharArray()), getString("".toCharArray()), getString("".toCharArray()), getString("".toCharArray()), getString("".toCharArray()) };
}
