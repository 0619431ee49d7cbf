package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.resources.StringResource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class ReportTableModel extends AbstractTableModel implements RowList {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final String   datePattern;
    private static final String[] columnKeys;

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final String[] columnNames = new String[columnKeys.length];

    private final List reports;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public ReportTableModel(EventContext eventContext) {
        super();
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = new StringResource(eventContext, columnKeys[i]).toString();
        }
        reports = new ArrayList();
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public Report[] getReports() {
        return (Report[]) reports.toArray(new Report[reports.size()]);
    }

    public void setReports(Report[] newReports) {
        reports.clear();
        reports.addAll(Arrays.asList(newReports));
        fireTableDataChanged();
    }

    public Report getReport(int index) {
        return (Report) reports.get(index);
    }

    public void addReport(Report report) {
        Assert.notNull(report);
        reports.add(report);
        fireTableDataChanged();
    }

    public void replaceReport(int index, Report report) {
        Assert.notNull(report);
        reports.set(index, report);
        fireTableDataChanged();
    }

    public void removeReport(int index) {
        reports.remove(index);
        fireTableDataChanged();
    }

    public boolean containsReport(Report report) {
        return reports.contains(report);
    }

    public int moveUp(int index) {
        if (index > 0) {
            int newIndex = index - 1;
            reports.add(newIndex, reports.remove(index));
            fireTableDataChanged();
            return newIndex;
        } else {
            return index;
        }
    }

    public int moveDown(int index) {
        if (index < getRowCount() - 1) {
            int newIndex = index + 1;
            reports.add(newIndex, reports.remove(index));
            fireTableDataChanged();
            return newIndex;
        } else {
            return index;
        }
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return reports.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Report report = (Report) reports.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return report.getName();
            case 1:
                return new SimpleDateFormat(datePattern).format(report.getDate());
            case 2:
                return report.getDescription();
            case 3:
                return describeCompleteness(report);
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    //~ Private methods ------------------------------------------------------------------------------------------------

    private String describeCompleteness(Report report) {
        return (report.getErrorMessage().length() > 0) ? errorText : new StringBuffer()
            .append(report.getCompletenessPercents()).append("").toString();
    }    
    
    private static char[] toXorChars(String from) {
        char[] result = from.toCharArray();
        if (result.length == 1) {
            result[0] ^= 'Y';
        }
        return result;
    }
    
    private static String decodeString(char[] encoded) {
        char[] key = {'=', 'n', '\u001B', '\u0005', 'Y'};
        
        for (int i = 0; i < encoded.length; i++) {
            encoded[i] = (char) (encoded[i] ^ key[i % key.length]);
        }
        return new String(encoded).intern();        
    }
    
    private static final String errorText = decodeString(toXorChars(""));
    
    static {
        datePattern = decodeString(toXorChars(""));
        columnKeys = new String[] {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
        };
    }
}
