/*
 * Moves the selected table row up one place through the table's RowList model and keeps the moved
 * row selected. With the three-argument constructor and true, it also listens to selection changes
 * so it is enabled only when a row below the first is selected; otherwise this class never changes
 * its enablement.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.RowList;

import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class MoveUpAction extends ContextAction implements ListSelectionListener {

    private static final String actionName = xorDecode(xorChars(""));
    private static final String actionDescription = xorDecode(xorChars(""));

    private final JTable table;
    private final RowList rowList;

    public MoveUpAction(EventContext context, JTable table) {
        this(context, table, false);
    }

    public MoveUpAction(EventContext context, JTable table, boolean dynamicallyUpdateEnablement) {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
        // The table's model must be a RowList, or this cast throws ClassCastException.
        this.rowList = (RowList) this.table.getModel();
        if(dynamicallyUpdateEnablement) {
            this.table.getSelectionModel().addListSelectionListener(this);
            // Sets the starting state, since no selection event has fired yet.
            this.updateEnabled();
        }

    }

    public void actionPerformed(ActionEvent event) {
        int selectedRow = this.table.getSelectedRow();
        // moveUp returns the row's new index, and selecting that index keeps the highlight on the
        // moved row.
        int newRow = this.rowList.moveUp(selectedRow);
        this.table.getSelectionModel().setSelectionInterval(newRow, newRow);
    }

    public void valueChanged(ListSelectionEvent event) {
        this.updateEnabled();
    }

    private void updateEnabled() {
        int selectedRow = this.table.getSelectedRow();
        // Example: row 0 or no selection (-1) disables the action; row 3 enables it.
        this.setEnabled(selectedRow != -1 && selectedRow > 0);
    }

    // Inputs shorter than two chars get an extra XOR on their first char
    private static char[] xorChars(String str) {
        char[] symbols = str.toCharArray();
        if(symbols.length == 1) {
            // Example: a one-char input is XORed here with 64 and then with 22 at index 0 in
            // xorDecode, a net XOR of 86.
            symbols[0] ^= 64;
        }
        return symbols;
    }

    // Decodes a string constant with a rotating five-key XOR
    private static String xorDecode(char[] arr) {
        char[] symbols = arr;
        int len = arr.length;

        for(int i = 0; i < len; ++i) {
            switch(i % 5) {
                case 0:
                    symbols[i] ^= 22;
                    break;
                case 1:
                    symbols[i] ^= 90;
                    break;
                case 2:
                    symbols[i] ^= 92;
                    break;
                case 3:
                    symbols[i] ^= 85;
                    break;
                default:
                    symbols[i] ^= 64;
            }
        }
        return new String(symbols).intern();
    }
}
