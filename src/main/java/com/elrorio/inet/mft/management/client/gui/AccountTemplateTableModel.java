/*
 * Swing table model that shows a list of account templates in a single column. The list lives
 * inside the model. Each mutator changes it and then fires a full data-changed event, so attached
 * tables redraw every row. Cell values come from each template's name, and the column header is
 * looked up as a string resource through the event context given at construction.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class AccountTemplateTableModel extends AbstractTableModel {

    /**
     * Holds resource keys rather than display text: getColumnName resolves them, and the array
     * length fixes the column count at one.
     */
    private static final String[] columnNames = new String[]{decode(unmask(""))}; //NON-NLS
    private final EventContext eventContext;
    private final List templates;

    public AccountTemplateTableModel(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        templates = new ArrayList();
    }

    public AccountTemplate[] getTemplates() {
        // Returns a fresh array, so a caller that changes it does not alter the model.
        return (AccountTemplate[]) templates.toArray(new AccountTemplate[templates.size()]);
    }

    public void setTemplates(AccountTemplate[] templates) {
        // Replaces the whole contents. A null array makes Arrays.asList throw NullPointerException
        // after clear has already emptied the list.
        this.templates.clear();
        this.templates.addAll(Arrays.asList(templates));
        // A full data-changed event tells listeners every row may differ, so an attached JTable
        // also clears its selection.
        fireTableDataChanged();
    }

    public AccountTemplate getTemplate(int row) {
        // The row must lie within 0 to size-1, otherwise the list throws
        // IndexOutOfBoundsException.
        return (AccountTemplate) templates.get(row);
    }

    public void addTemplate(AccountTemplate template) {
        templates.add(template);
        fireTableDataChanged();
    }

    public void setTemplate(int row, AccountTemplate template) {
        templates.set(row, template);
        fireTableDataChanged();
    }

    public void removeTemplate(int row) {
        templates.remove(row);
        fireTableDataChanged();
    }

    /**
     * Membership is decided by the templates' equals method.
     */
    public boolean containsTemplate(AccountTemplate template) {
        return templates.contains(template);
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return templates.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        AccountTemplate template = getTemplate(rowIndex);
        // Only column 0 exists, which matches the single entry in columnNames, and any other index
        // throws.
        switch (columnIndex) {
            case 0:
                return template.getName();
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public String getColumnName(int column) {
        // A new StringResource is built on every call, so the header shows whatever text the
        // context resolves at that moment.
        return new StringResource(eventContext, columnNames[column]).toString();
    }

    // Decodes an obfuscated string constant.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xd;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
