/*
 * Holds table rows, column headers and a title for ReportTableModel readers. Every constructor
 * ends in the List constructor, which copies the outer lists and pads short rows with empty
 * strings, so each row has at least as many cells as there are headers.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableDataset implements ReportTableModel {

    private static final String EMPTY = "";
    
    private List rows;
    private List headers;
    private String title;

    public TableDataset(Object[][] rows, String[] headers, String title) {
        this(toLists(rows), Arrays.asList(headers), title);
    }

    public TableDataset(List rows, String[] headers, String title) {
        this(rows, Arrays.asList(headers), title);
    }

    public TableDataset(List rows, List headers, String title) {
        Assert.notNull(rows);
        Assert.notNull(headers);
        Assert.notNull(title);
        this.rows = new ArrayList(rows);
        this.headers = new ArrayList(headers);
        this.title = title;
        // Must run after headers is assigned, because padding reads getColumnCount.
        this.padRows();
    }

    public int getRowCount() {
        return this.rows.size();
    }

    public int getColumnCount() {
        return this.headers.size();
    }

    public String getTitle() {
        return this.title;
    }

    public String getRowLabel(int col) {
        return (String) this.headers.get(col);
    }

    public String getCellValue(int rowIndex, int colIndex) {
        List row = (List) this.rows.get(rowIndex);
        // toString is called on the cell, so a null cell throws NullPointerException.
        return row.get(colIndex).toString();
    }
    
    // Fills short rows with empty cells up to the column count.
    private void padRows() {
        int columnCount = this.getColumnCount();
        for(int i = 0, len = this.rows.size(); i < len; i++) {
            List row = (List)this.rows.get(i);
            // Longer rows are left as they are, and their extra cells lie beyond getColumnCount.
            // With 3 headers, row [a] becomes [a, "", ""].
            if(row.size() < columnCount) {
                Object[] objects = new Object[columnCount - row.size()];
                Arrays.fill(objects, TableDataset.EMPTY);
                // The row is copied before it grows, so the caller's inner list is not modified;
                // rows that need no padding stay shared with the caller.
                this.rows.set(i, row = new ArrayList(row));
                row.addAll(row.size(), Arrays.asList(objects));
            }
        }
    }

    private static List toLists(Object[][] rows) {
        List lists = new ArrayList();
        for(int i = 0; i < rows.length; i++) {
            // Each array row becomes its own modifiable ArrayList.
            lists.add(new ArrayList(Arrays.asList(rows[i])));
        }
        return lists;
    }
}
