/*
 * Enables or disables a panel's edit and remove actions each time the selection in its template
 * table changes. On each event it reads the selected view row, maps it to a model row through the
 * table's TableSorter, and fetches the AccountTemplate at that row. Edit is enabled for any
 * selection. Remove is enabled only when the selected template's name differs, ignoring case, from
 * defaultName. The constant is rebuilt at class load by decodeString and toXorChars.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.gui.tools.TableSorter;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class AccountTemplateSelectionListener implements ListSelectionListener {
    private final ActionTablePanel panel;
    /**
     * Name checked case-insensitively in valueChanged; a template carrying this name can never be
     * removed through the remove action.
     */
    private static final String defaultName = decodeString(toXorChars(""));

    AccountTemplateSelectionListener(ActionTablePanel panel) {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent listSelectionEvent) {
        int selectedRow = ActionTablePanel.getTable(this.panel).getSelectedRow();
        boolean rowSelected = selectedRow != -1;
        ActionTablePanel.getEditAction(this.panel).setEnabled(rowSelected);
        // The view row must be translated because the sorter can show rows in a different order
        // from the one the model stores them in.
        int modelIndex = ((TableSorter) ActionTablePanel.getTable(this.panel).getModel()).modelIndex(selectedRow);
        // With no selection the entry stays null instead of being looked up.
        AccountTemplate entry = rowSelected ? ActionTablePanel.getModel(this.panel).getTemplate(modelIndex) : null;
        // The && short-circuit is what keeps the null entry from being dereferenced when no row is
        // selected.
        ActionTablePanel.getRemoveAction(this.panel).setEnabled(rowSelected && !entry.getName().equalsIgnoreCase(defaultName));
    }

    /**
     * Rebuilds a constant by XORing each character, in place, with one of five key characters
     * chosen by its index modulo 5, so index 7 uses the case-2 key. The result is interned.
     */
    private static String decodeString(char[] input) {
        char[] chars = input;
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = '`';
                    break;
                case 2:
                    key = 'Y';
                    break;
                case 3:
                    key = '|';
                    break;
                default:
                    key = 'Q';
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * A one-character literal is first XORed with the key that decodeString uses at position 4,
     * before decodeString applies its position-0 key.
     */
    private static char[] toXorChars(String in) {
        char[] inChars = in.toCharArray();
        if (inChars.length == 1) {
            inChars[0] = (char) (inChars[0] ^ 'Q');
        }
        return inChars;
    }
}
