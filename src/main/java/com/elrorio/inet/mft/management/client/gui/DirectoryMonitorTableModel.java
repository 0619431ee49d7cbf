/*
 * A table model over an ordered list of DirectoryMonitor objects, with one row per monitor and
 * eight columns. Each change (replace all, add, set, remove, move up or down) edits the list and
 * then fires a full data-changed event, so attached tables redraw. toArray returns a new array of
 * the current rows. Column headers and the quota text are resolved through StringResource with the
 * event context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.monitor.DirectoryQuota;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class DirectoryMonitorTableModel extends AbstractTableModel implements RowList {
    private final EventContext context;
    /**
     * The list is never handed out; setMonitors copies the elements of the given array into it.
     */
    private final List monitors;

    /**
     * One header key per column. getColumnCount returns their count, so any column added to
     * getValueAt needs a key here too.
     */
    private static final String[] columnNames = {
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars(""))
    };

    /**
     * The context must be non-null. A null monitors array fails in Arrays.asList inside
     * setMonitors.
     */
    public DirectoryMonitorTableModel(EventContext context, DirectoryMonitor[] monitors) {
        Assert.notNull(context);

        this.context = context;
        this.monitors = new ArrayList();
        setMonitors(monitors);
    }

    public DirectoryMonitor[] toArray() {
        return (DirectoryMonitor[]) (DirectoryMonitor[]) monitors.toArray(new DirectoryMonitor[monitors.size()]);
    }

    /**
     * Clears before adding, so passing the current monitors again creates no duplicates. Unlike
     * addMonitor, null elements are not rejected here.
     */
    public void setMonitors(DirectoryMonitor[] monitors) {
        this.monitors.clear();
        this.monitors.addAll(Arrays.asList(monitors));
        fireTableDataChanged();
    }

    /**
     * An index out of range throws IndexOutOfBoundsException from the list; setMonitor and
     * removeMonitor behave the same way.
     */
    public DirectoryMonitor getMonitor(int index) {
        return (DirectoryMonitor) monitors.get(index);
    }

    public void addMonitor(DirectoryMonitor monitor) {
        Assert.notNull(monitor);
        monitors.add(monitor);
        fireTableDataChanged();
    }

    public void setMonitor(int index, DirectoryMonitor monitor) {
        Assert.notNull(monitor);
        monitors.set(index, monitor);
        fireTableDataChanged();
    }

    public void removeMonitor(int index) {
        monitors.remove(index);
        fireTableDataChanged();
    }

    /**
     * Membership is decided by the monitors' equals method.
     */
    public boolean containsMonitor(DirectoryMonitor monitor) {
        return monitors.contains(monitor);
    }

    /**
     * Returns the row's new position, so a caller can reselect it directly. Row 0 stays put and
     * fires no event. Example: moveUp(3) removes the item at 3, inserts it at 2, and returns 2.
     */
    public int moveUp(int position) {
        int result = position;
        if (position > 0) {
            result = position - 1;
            Object o = monitors.remove(position);
            monitors.add(result, o);
            fireTableDataChanged();
        }
        return result;
    }

    /**
     * Mirrors moveUp, and the last row stays put. With 4 rows, moveDown(1) returns 2, while
     * moveDown(3) returns 3 with no change.
     */
    public int moveDown(int position) {
        int result = position;
        if (position < getRowCount() - 1) {
            result = position + 1;
            Object o = monitors.remove(position);
            monitors.add(result, o);
            fireTableDataChanged();
        }
        return result;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return monitors.size();
    }

    /**
     * Column 2 divides the timeout by 1000 with integer division, so 2500 shows as 2. Columns 4 to
     * 7 return the getter results as they are, and any column outside 0 to 7 throws.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        DirectoryMonitor monitor = getMonitor(rowIndex);
        switch (columnIndex) {
            case 0:
                return monitor.getName();
            case 1:
                return monitor.getPathname();
            case 2:
                return new Long(monitor.getTimeout() / 1000L);
            case 3:
                return formatQuota(monitor);
            case 4:
                return monitor.getMonitorAdding();
            case 5:
                return monitor.getMonitorChanging();
            case 6:
                return monitor.getMonitorDeleting();
            case 7:
                return monitor.getMonitorRecursively();
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * The header text is looked up again through StringResource on every call.
     */
    public String getColumnName(int column) {
        return new StringResource(context, columnNames[column]).toString();
    }

    /**
     * A monitor with no quota shows an empty cell. Both amounts are divided by MEGABYTE and
     * truncated: a current value of 5,767,168 shows as 5, and anything under 1,048,576 shows as 0.
     * The two values fill the SIZE_FORMAT resource, used value first.
     */
    private Object formatQuota(DirectoryMonitor monitor) {
        DirectoryQuota quota = monitor.getQuota();
        if(quota == null) return null;
        long usedMb = quota.getCurrentValue() / MEGABYTE;
        long quotaMb = quota.getValue() / MEGABYTE;
        return new StringResource(
                context,
                SIZE_FORMAT,
                new Object[]{new Long(usedMb), new Long(quotaMb)}).toString();
    }

    /**
     * 1024 × 1024 = 1,048,576 bytes.
     */
    private static final long MEGABYTE = 1024L * 1024L;
    private static final String SIZE_FORMAT = xorToString(xorChars(""));

    /**
     * A one-character input gets one extra XOR before decoding; longer inputs are returned
     * unchanged.
     */
    private static char[] xorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x43;
        }
        return c;
    }

    // Decodes an XOR-encoded string constant.
    private static String xorToString(char[] chars) {
        // XORs each char in place with a key picked by index modulo 5, and interns the decoded
        // string.
        for (int i = 0, length = chars.length; i < length; i++) {
            int hashByte;
            switch (i % 5) {
                case 0:
                    hashByte = 0x01;
                    break;
                case 1:
                    hashByte = 0x2e;
                    break;
                case 2:
                    hashByte = 0x47;
                    break;
                case 3:
                    hashByte = 0x21;
                    break;
                default:
                    hashByte = 0x43;
            }
            chars[i] = (char) (chars[i] ^ hashByte);
        }
        return new String(chars).intern();
    }
}
