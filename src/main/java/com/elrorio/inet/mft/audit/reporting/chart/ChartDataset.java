package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ChartDataset implements ReportChart {

    private List values;
    private List keys;
    private String caption;
    private String category;
    private String[] labels;
    private int width;
    private int height;
    private boolean stacked;
    private boolean enabled;
    private boolean legend;
    private String name;
    
    private static final String[] strings = new String[] {
        xorString(xorChars("")), 
        xorString(xorChars("")), 
    };

    public ChartDataset(String name, String caption, String category) {
        this(name, caption, category, new String[] {}, true);
    }
    
    public ChartDataset(String name, String caption, String category, String[] labels) {
        this(name, caption, category, labels, true);
    }
    
    public ChartDataset(String name, String caption, String category, String[] labels, boolean enabled) {
        this(name, caption, category, labels, 640, 400, enabled);
    }

    public ChartDataset(String name, String caption, String category, String[] labels, int width, int height, boolean enabled) {
        Assert.notNull(name);
        Assert.notNull(caption);
        Assert.notNull(category);
        
        this.values = new ArrayList();
        this.keys = new ArrayList();
        this.name = name;
        this.caption = caption;
        this.category = category;
        this.labels = labels;
        this.setWidth(width);
        this.setHeight(height);
        this.enabled = enabled;
        this.setStacked(false);
        this.setLegend(false);
    }

    public List getSeries() {
        return Collections.unmodifiableList(this.keys);
    }

    public void addValue(Object key, double value) {
        this.addValue(key, new Double(value));
    }

    public void addValue(Object key, Number value) {
        Assert.notNull(key);
        Assert.notNull(value);
        List thisValueList = null;
        if (this.keys.contains(key)) {
            int index = this.keys.indexOf(key);
            thisValueList = (List) this.values.get(index);
        } else {
            thisValueList = new ArrayList();
            this.keys.add(key);
            this.values.add(thisValueList);
        }
        thisValueList.add(value);
    }

    public void addValues(Object key, Number[] values) {
        Assert.notNull(key);
        Assert.notNull(values);
        List thisValueList = new ArrayList(Arrays.asList(values));
        if (this.keys.contains(key)) {
            int index = this.keys.indexOf(key);
            this.values.set(index, thisValueList);
        } else {
            this.keys.add(key);
            this.values.add(thisValueList);
        }
    }

    public Number[] getValues(Object key) {
        Assert.notNull(key);
        List values = null;
        if (this.keys.contains(key)) {
            int index = this.keys.indexOf(key);
            values = (List)this.values.get(index);
        } else {
            values = Collections.EMPTY_LIST;
        }
        return (Number[])values.toArray(new Number[values.size()]);
    }

    public String getTitle() {
        return this.name;
    }

    public String getXAxisLabel() {
        return this.caption;
    }

    public String getYAxisLabel() {
        return this.category;
    }
    
    public String getLabel(int idx) {
        return this.labels[idx];
    }

    public int getWidth() {
        return this.width;
    }
    
    public void setWidth(int width) {
        Assert.greater(width, 0L, strings[1]);
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }
    
    public void setHeight(int height) {
        Assert.greater(height, 0L, strings[0]);
        this.height = height;
    }

    public boolean isLegendVisible() {
        return this.enabled;
    }

    public boolean isTooltipsEnabled() {
        return this.stacked;
    }

    public void setStacked(boolean stacked) {
        this.stacked = stacked;
    }

    public boolean isVertical() {
        return this.legend;
    }

    public void setLegend(boolean legend) {
        this.legend = legend;
    }
    
    // Decodes an obfuscated string literal (first step).
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 33;
        }
        return chars;
    }
    
    // Decodes an obfuscated string literal (second step).
    private static String xorString(char[] chars) {
        for(int i = 0; i < chars.length; i++) {
            switch(i % 5) {
            case 0:
                chars[i] ^= 121;
                break;
            case 1:
                chars[i] ^= 65;
                break;
            case 2:
                chars[i] ^= 125;
                break;
            case 3:
                chars[i] ^= 102;
                break;
            default:
                chars[i] ^= 33;
                break;
            }
        }
        return new String(chars).intern();
    }
}
