/*
 * Context action that removes the selected row of a table whose model is a DescriptorTableModel.
 * With no selection it does nothing. When only one row is left and allowLastRow is false, it shows
 * a warning instead. Otherwise it asks for confirmation, showing the descriptor's path, and
 * removes the row only if the user confirms. All texts are built once, either as initialized
 * fields or in the static block.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

public final class RemoveRowAction
        extends ContextAction {
    private static final String name;
    private static final String description;

    private static final String confirmTitle;
    private static final String confirmMessage;
    private static final String warningTitle = xorDecode(xorChars(""));
    private static final String warningMessage;

    private final JTable table;
    /**
     * When false, this action cannot remove the table's last remaining row.
     */
    private final boolean allowLastRow;

    static {
        confirmMessage = xorDecode(xorChars(""));
        confirmTitle = xorDecode(xorChars(""));
        warningMessage = xorDecode(xorChars(""));

        name = xorDecode(xorChars(""));
        description = xorDecode(xorChars(""));
    }

    public RemoveRowAction(EventContext context,JTable table,
                           boolean allowLastRow) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;

        this.allowLastRow = allowLastRow;
    }

    public void actionPerformed(ActionEvent event) {
        // The selected row index is passed to the model as it is, with no conversion from view to
        // model.
        int rowIndex = table.getSelectedRow();
        if (rowIndex == -1) {
            return;
        }
        DescriptorTableModel tableModel = (DescriptorTableModel) table.getModel();
        // Example: with 1 row and allowLastRow false, the warning is shown and nothing is removed.
        // With 2 rows the check passes and the confirmation is asked for.
        if (tableModel.getRowCount() == 1 && !allowLastRow) {
            showLastRowWarning();
            return;
        }

        VirtualFileDescriptor descriptor = tableModel.getDescriptor(rowIndex);
        if (confirmRemoval(descriptor)) {
            tableModel.removeDescriptor(rowIndex);
        }
    }

    private void showLastRowWarning() {
        new Notification(context, warningTitle, warningMessage).show();
    }

    private boolean confirmRemoval(VirtualFileDescriptor descriptor) {
        // The descriptor's path goes to show as extra text, and true means the user confirmed.
        return new Confirmation(context, confirmTitle, confirmMessage).show(descriptor.getPath());
    }

    /**
     * Only an input of exactly one character is XORed with 0x16 here.
     */
    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x16;
        }
        return chars;
    }

    // XORs every character with a five-value rotating key.
    private static String xorDecode(char[] chars) {
        // The key is chosen by i % 5. For example, index 2 gives key 61 and index 7 gives 7 % 5 =
        // 2, so key 61 again.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
