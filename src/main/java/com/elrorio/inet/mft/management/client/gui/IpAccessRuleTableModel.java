/*
 * Table model over an ordered, editable list of IP access rules, showing each rule's address mask,
 * reason and an allowed or denied label. Column names and the two status labels are resolved once
 * through StringResource when the model is built. Every change to the list, whether replace-all,
 * add, set, remove or move, fires fireTableDataChanged so attached tables redraw. moveUp and
 * moveDown return the row's new index so the caller can keep it selected.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class IpAccessRuleTableModel extends AbstractTableModel implements RowList {

    private static final String ALLOWED_KEY = decodeString(encodeChars(""));
    private static final String DENIED_KEY = decodeString(encodeChars(""));

    private final String allowedText;
    private final String deniedText;
    private final String[] columnNames;
    /**
     * Row order of the table; position i is row i, and the move methods reorder it in place.
     */
    private final List rules;

    private static final String[] COLUMN_KEYS =
            new String[]{
                    decodeString(encodeChars("")),
                    decodeString(encodeChars("")),
                    decodeString(encodeChars(""))
            };

    public IpAccessRuleTableModel(EventContext context, IPAccessRule[] rules) {
        int flag = ClientFlags.mode;
        columnNames = new String[COLUMN_KEYS.length];
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = new StringResource(context, COLUMN_KEYS[i]).toString();
            if (flag != 0) {
                break;
            }
        }
        this.rules = new ArrayList();
        allowedText = new StringResource(context, ALLOWED_KEY).toString();
        deniedText = new StringResource(context, DENIED_KEY).toString();
        // Fills the list only after the status texts exist, since setRules fires a table event
        // that may trigger getValueAt.
        setRules(rules);
    }

    /**
     * Returns a new array, so changing it does not alter the model.
     */
    public IPAccessRule[] getRules() {
        return (IPAccessRule[]) rules.toArray(new IPAccessRule[rules.size()]);
    }

    /**
     * Replaces all rows with the given rules, keeping their array order.
     */
    public void setRules(IPAccessRule[] rules) {
        this.rules.clear();
        this.rules.addAll(Arrays.asList(rules));
        fireTableDataChanged();
    }

    public IPAccessRule getRule(int index) {
        return (IPAccessRule) rules.get(index);
    }

    public void addRule(IPAccessRule rule) {
        rules.add(rule);
        fireTableDataChanged();
    }

    public void setRule(int index, IPAccessRule rule) {
        rules.set(index, rule);
        fireTableDataChanged();
    }

    public void removeRule(int index) {
        rules.remove(index);
        fireTableDataChanged();
    }

    /**
     * Uses IPAccessRule.equals through List.contains, so duplicates are detected by equality, not
     * identity.
     */
    public boolean containsRule(IPAccessRule rule) {
        return rules.contains(rule);
    }

    /**
     * Index 0 is returned unchanged with no event fired. Otherwise the rule is swapped with the
     * one above: moving index 3 removes row 3, reinserts it at 2, and returns 2.
     */
    public int moveUp(int index) {
        int newIndex = index;
        if (newIndex > 0) {
            int i = newIndex;
            --newIndex;
            rules.add(newIndex, rules.remove(i));
            fireTableDataChanged();
        }
        return newIndex;
    }

    /**
     * The last row stays put. With 5 rows, moving index 2 puts that rule at 3 and returns 3.
     */
    public int moveDown(int index) {
        int newIndex = index;
        if (newIndex < getRowCount() - 1) {
            int i = newIndex;
            ++newIndex;
            rules.add(newIndex, rules.remove(i));
            fireTableDataChanged();
        }
        return newIndex;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return rules.size();
    }

    /**
     * The allowed flag is shown as the localized allowed or denied text. Any column beyond the
     * three raises IndexOutOfBoundsException.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        IPAccessRule rule = getRule(rowIndex);
        switch (columnIndex) {
            case 0:
                return rule.getAddressMask();
            case 1:
                return rule.getReason();
            case 2:
                return rule.isAllowed() ? allowedText : deniedText;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public String getColumnName(int index) {
        return columnNames[index];
    }

    /**
     * Changes only single-character input, XOR-ing it with 48; other lengths come back unchanged.
     */
    private static char[] encodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 48);
        }
        return chars;
    }

    // Reverses the XOR scrambling of the string constants
    private static String decodeString(char[] chars) {
        // The key cycles every five positions through 97, 33, 72, 76 and 48; index 6 uses 6 % 5 =
        // 1, which is 33.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
