/*
 * Read-only view of tabular report data: dimensions, title, row labels, cell text.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

public interface ReportTableModel {
    int getRowCount();

    int getColumnCount();

    String getTitle();

    String getRowLabel(int rowIndex);

    String getCellValue(int rowIndex, int columnIndex);
}
