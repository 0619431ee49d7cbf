/*
 * A Swing table model listing services, with one row per ServiceInfo and columns for name, host,
 * label and version. Each ServiceDescriptor passed in becomes a ServiceInfo by dispatching a
 * ServiceEvent. A descriptor whose dispatch throws HandleException is logged as a warning and left
 * out, so there can be fewer rows than descriptors. Each mutator edits the entries list and then
 * fires fireTableDataChanged so attached tables redraw, and getDescriptors reads the descriptors
 * back in current row order.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

final class ServiceTableModel extends AbstractTableModel {
    private final EventContext context;
    /**
     * Holds the column headers, resolved through StringResource once in the constructor and stored
     * as plain strings.
     */
    private final String[] columnTitles;
    /**
     * Holds ServiceInfo objects in display order, and a row index is the position in this list.
     */
    private final List entries;
    private final Logger logger;

    /**
     * Entries 0 and 1 surround the descriptor in the warning text, and entry 2 names the logger.
     */
    private static final String[] messages = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars(""))};
    private static final String[] columnNames = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    public ServiceTableModel(EventContext context, ServiceDescriptor[] descriptors) {
        Assert.notNull(context);
        this.context = context;
        this.columnTitles = new String[columnNames.length];

        for (int columnIndex = 0; columnIndex < this.columnTitles.length; ++columnIndex) {
            this.columnTitles[columnIndex] = (new StringResource(this.context, columnNames[columnIndex])).toString();
        }

        this.entries = new ArrayList();
        this.logger = Logger.getLogger(messages[2]);
        // This call runs last so that the entries list and the logger it uses already exist.
        this.setDescriptors(descriptors);
    }

    public ServiceInfo[] getRows() {
        return (ServiceInfo[]) this.entries.toArray(new ServiceInfo[this.entries.size()]);
    }

    public ServiceDescriptor[] getDescriptors() {
        ServiceDescriptor[] descriptors = new ServiceDescriptor[this.entries.size()];
        int i = 0;

        for (int size = this.entries.size(); i < size; ++i) {
            descriptors[i] = ((ServiceInfo) this.entries.get(i)).getServiceDescriptor();
        }

        return descriptors;
    }

    public void setDescriptors(ServiceDescriptor[] descriptors) {
        // Old rows are dropped first, so a failed resolution leaves a gap rather than a stale row.
        // For example, three descriptors with the second one unresolved yield two rows holding the
        // first and the third.
        this.entries.clear();

        for (int i = 0; i < descriptors.length; ++i) {
            ServiceDescriptor sd = descriptors[i];

            try {
                ServiceInfo evt = (new ServiceEvent(this.context, sd)).dispatch().getInfo();
                this.entries.add(evt);
            } catch (HandleException e) {
                this.logger.log(Level.WARNING, messages[0] + sd + messages[1]);
            }
        }

        this.fireTableDataChanged();
    }

    public ServiceDescriptor getDescriptor(int row) {
        return ((ServiceInfo) this.entries.get(row)).getServiceDescriptor();
    }

    public void addDescriptor(ServiceDescriptor sd) {
        Assert.notNull(sd);

        try {
            // If resolution throws, nothing is added and no change event fires.
            ServiceInfo evt = (new ServiceEvent(this.context, sd)).dispatch().getInfo();
            this.entries.add(evt);
            this.fireTableDataChanged();
        } catch (HandleException e) {
            this.logger.log(Level.WARNING, messages[0] + sd + messages[1]);
        }

    }

    public void replaceDescriptor(int row, ServiceDescriptor sd) {
        Assert.notNull(sd);

        try {
            ServiceInfo evt = (new ServiceEvent(this.context, sd)).dispatch().getInfo();
            // If resolution throws, the old entry at row stays in place.
            this.entries.set(row, evt);
            this.fireTableDataChanged();
        } catch (HandleException e) {
            this.logger.log(Level.WARNING, messages[0] + sd + messages[1]);
        }

    }

    public void removeRow(int row) {
        this.entries.remove(row);
        this.fireTableDataChanged();
    }

    public boolean containsDescriptor(ServiceDescriptor sd) {
        int i = 0;

        for (int size = this.entries.size(); i < size; ++i) {
            ServiceInfo service = (ServiceInfo) this.entries.get(i);
            if (service.getServiceDescriptor().equals(sd)) {
                return true;
            }
        }

        return false;
    }

    public boolean matchesEntry(String host, int version) {
        int i = 0;

        for (int size = this.entries.size(); i < size; ++i) {
            ServiceInfo service = (ServiceInfo) this.entries.get(i);
            if (service.isSupportedOn(host, version)) {
                return true;
            }
        }

        return false;
    }

    public int moveUp(int row) {
        if (row > 0) {
            // Removing the entry and reinserting it one place earlier swaps it with the row above.
            // Row 2 moves to 1 and 1 is returned so the caller can keep it selected, while row 0
            // comes back as 0.
            this.entries.add(row - 1, this.entries.remove(row));
            this.fireTableDataChanged();
            --row;
        }

        return row;
    }

    public int moveDown(int row) {
        // The last row cannot move down and is returned as is. With 4 rows, row 3 stays 3 while
        // row 1 becomes 2.
        if (row < this.getRowCount() - 1) {
            this.entries.add(row + 1, this.entries.remove(row));
            this.fireTableDataChanged();
            ++row;
        }

        return row;
    }

    public int getColumnCount() {
        return this.columnTitles.length;
    }

    public int getRowCount() {
        return this.entries.size();
    }

    public Object getValueAt(int row, int column) {
        ServiceInfo job = (ServiceInfo) this.entries.get(row);
        switch (column) {
            case 0:
                return job.getName();
            case 1:
                return job.getHost();
            case 2:
                return job.getLabel();
            case 3:
                return job.getVersion();
            default:
                // Only columns 0 to 3 exist, which matches the four entries in columnNames.
                throw new IndexOutOfBoundsException();
        }
    }

    public String getColumnName(int column) {
        return this.columnTitles[column];
    }

    /**
     * Changes the text only when it is exactly one character long, by XORing it with 47.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 47);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // Each character is XORed in place with a key chosen by its index modulo 5, and the result
        // is interned.
        int length = chars.length;
        int i = 0;

        while (length > i) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 85);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 39);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 108);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 2);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 47);
            }

            ++i;
        }

        return (new String(chars)).intern();
    }
}
