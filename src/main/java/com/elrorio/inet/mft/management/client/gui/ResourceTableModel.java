/*
 * A Swing table model whose rows are ResourceDescriptorView objects. Each view comes from
 * dispatching a ResourceDescriptorEvent for a ResourceDescriptor through the EventContext. The six
 * columns show the view's name, host, port, type, username and passive text. Adding or setting a
 * descriptor converts it to a view first; if that dispatch throws HandleException, the descriptor
 * is skipped with a logged warning. Every change to the list fires a table-data-changed event, and
 * the getters unwrap the views back to descriptors.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

final class ResourceTableModel extends AbstractTableModel {

    /**
     * There are six keys, and this count sets getColumnCount; it must stay in step with cases 0 to
     * 5 in getValueAt.
     */
    private static final String[] columnKeys = new String[] {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))
    };

    /**
     * strings[0] names the logger, and strings[2] and strings[1] are placed before and after the
     * descriptor in the warning text.
     */
    private static final String[] strings = new String[] {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
    };

    private final EventContext context;
    private final String[] columnNames;
    /**
     * Holds ResourceDescriptorView objects, not descriptors; their order is the row order of the
     * table.
     */
    private final List descriptors;
    private final Logger logger;

    public ResourceTableModel(EventContext context) {
        Assert.notNull(context);
        this.context    = context;
        this.columnNames = new String[columnKeys.length];
        for (int i = 0; i < columnNames.length; i++) {
            // Column titles are looked up once here and stored as plain strings.
            columnNames[i] = new StringResource(this.context, columnKeys[i]).toString();
        }
        this.descriptors = new ArrayList();
        this.logger = Logger.getLogger(strings[0]);
    }

    /**
     * Builds a new array on every call by unwrapping each view in row order.
     */
    public ResourceDescriptor[] getDescriptors() {
        ResourceDescriptor[] descriptors = new ResourceDescriptor[this.descriptors.size()];

        for (int i = 0, size = this.descriptors.size(); i < size;) {
            descriptors[i] = ((ResourceDescriptorView)this.descriptors.get(i++)).getDescriptor();
        }

        return descriptors;
    }

    /**
     * Replaces all rows. Descriptors whose event fails are dropped, so there can be fewer rows
     * than array entries, and one change event is fired at the end.
     */
    public void setDescriptors(ResourceDescriptor[] descriptors) {
        this.descriptors.clear();
        for (int i = 0; i < descriptors.length; i++) {
            ResourceDescriptor descriptor = descriptors[i];
            try {
                ResourceDescriptorEvent event = new ResourceDescriptorEvent(context, descriptor);
                ResourceDescriptorView view = event.dispatch().getResult();
                this.descriptors.add(view);
            } catch (HandleException exception) {
                logger.log(Level.WARNING, new StringBuffer(strings[2])
                        .append(descriptor)
                        .append(strings[1])
                        .toString());
            }
        }
        fireTableDataChanged();
    }

    public ResourceDescriptor getDescriptor(int index) {
        return ((ResourceDescriptorView)descriptors.get(index)).getDescriptor();
    }

    /**
     * On HandleException nothing is added and no event is fired; only the warning is logged.
     */
    public void addDescriptor(ResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        try {
            ResourceDescriptorEvent event = new ResourceDescriptorEvent(context, descriptor);
            ResourceDescriptorView view = event.dispatch().getResult();
            descriptors.add(view);
            fireTableDataChanged();
        } catch (HandleException exception) {
            logger.log(Level.WARNING, new StringBuffer(strings[2])
                    .append(descriptor)
                    .append(strings[1])
                    .toString());
        }
    }

    /**
     * Replaces the row at index; a failed dispatch leaves the old row in place.
     */
    public void setDescriptor(int index, ResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        try {
            ResourceDescriptorEvent event = new ResourceDescriptorEvent(context, descriptor);
            ResourceDescriptorView view = event.dispatch().getResult();
            descriptors.set(index, view);
            fireTableDataChanged();
        } catch (HandleException exception) {
            logger.log(Level.WARNING, new StringBuffer(strings[2])
                    .append(descriptor)
                    .append(strings[1])
                    .toString());
        }
    }

    public void removeDescriptor(int index) {
        descriptors.remove(index);
        fireTableDataChanged();
    }

    /**
     * Matches on name alone, so a descriptor with the same name but different other fields still
     * counts as contained.
     */
    public boolean containsDescriptor(ResourceDescriptor newDescriptor) {
        for (int i = 0, size = descriptors.size(); i < size;) {
            ResourceDescriptor oldDescriptor = ((ResourceDescriptorView)descriptors.get(i++)).getDescriptor();
            if (oldDescriptor.getName().equals(newDescriptor.getName())) {
                return true;
            }
        }
        return false;
    }

    public int moveUp(int index) {
        if (index > 0) {
            // index - 1 is evaluated before the post-decrement. For [A,B,C] with index 2, C is
            // removed to give [A,B] and inserted at 1 to give [A,C,B], and 1 is returned; index 0
            // is left unchanged.
            descriptors.add(index - 1, descriptors.remove(index--));
            fireTableDataChanged();
        }
        return index;
    }

    public int moveDown(int index) {
        if (index < getRowCount() - 1) {
            // For [A,B,C] with index 0, A is removed to give [B,C] and inserted at 1 to give
            // [B,A,C], and 1 is returned; the last row is left unchanged.
            descriptors.add(index + 1, descriptors.remove(index++));
            fireTableDataChanged();
        }
        return index;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return descriptors.size();
    }

    public Object getValueAt(int row, int column) {
        ResourceDescriptorView view = (ResourceDescriptorView)descriptors.get(row);

        switch (column) {
            case 0:
                return view.getName();
            case 1:
                return view.getHost();
            case 2:
                return view.getPort();
            case 3:
                return view.getType();
            case 4:
                return view.getUsername();
            case 5:
                return view.getPassiveText();
            default:
                // Any column outside 0 to 5 throws here.
                throw new IndexOutOfBoundsException();
        }
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 116;
        }
        return chars;
    }

    // Decodes the characters with a repeating five-value XOR key.
    private static String fromXorChars(char[] signedChars) {
        int i = 0;
        for (int length = signedChars.length; i < length; i++) {
            int stepKey;
            switch (i % 5) {
                case 0: {
                    stepKey = 122;
                    break;
                }
                case 1: {
                    stepKey = 122;
                    break;
                }
                case 2: {
                    stepKey = 69;
                    break;
                }
                case 3: {
                    stepKey = 101;
                    break;
                }
                default: {
                    stepKey = 116;
                    break;
                }
            }
            signedChars[i] ^= stepKey;
        }
        return new String(signedChars).intern();
    }
}
