/*
 * Interface for chart data and display settings: Number values are added and read back per
 * category, alongside a title, axis labels, width and height, and legend, tooltip and orientation
 * flags.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import java.util.List;

public interface ReportChart {


     public static final int
        DEFAULT_WIDTH = 640,
        DEFAULT_HEIGHT = 400;


    public List getSeries();

    public void addValue(Object category, Number value);

    public void addValues(Object category, Number[] value);

    public Number[] getValues(Object category);

    public String getTitle();

    public String getXAxisLabel();

    public String getYAxisLabel();

    public String getLabel(int format);

    public int getWidth();

    public int getHeight();

    public boolean isLegendVisible();

    public boolean isTooltipsEnabled();

    public boolean isVertical();


}
