/*
 * Provides a Swing action that moves the selected row of a list one place up in its RowList model
 * and then reselects that row at its new index. In automatic mode it tracks the list's selection
 * and stays enabled only while a row below the first is selected. The list's model must be a
 * RowList.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.RowList;

import java.awt.event.ActionEvent;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ListPanel$RowUpAction extends ContextAction implements ListSelectionListener {
    private static final String ID = xorString(xorChars(""));
    private static final String MNEMONIC = xorString(xorChars(""));
    private final JList list;
    private final RowList rows;
    private final ListPanel owner;

    public ListPanel$RowUpAction(ListPanel owner, EventContext context, JList list) {
        this(owner, context, list, false);
    }

    public ListPanel$RowUpAction(ListPanel owner, EventContext context, JList list, boolean automatic) {
        super(context, ID, MNEMONIC);
        this.owner = owner;
        Assert.notNull(list);
        this.list = list;
        // Throws ClassCastException unless the list's model is a RowList, which moveUp needs.
        rows = (RowList) this.list.getModel();
        if (automatic) {
            this.list.getSelectionModel().addListSelectionListener(this);
            // Sets the initial enabled state, because the listener fires only on later changes.
            selectionChanged();
        }
    }

    public void actionPerformed(ActionEvent event) {
        // Gets the lowest selected index, or -1 when nothing is selected.
        int index = list.getSelectedIndex();
        index = rows.moveUp(index);
        // Selects only the row at the index moveUp returned, so the highlight follows the moved
        // row.
        list.getSelectionModel().setSelectionInterval(index, index);
    }

    public void valueChanged(ListSelectionEvent event) {
        selectionChanged();
    }

    private void selectionChanged() {
        int index = list.getSelectedIndex();
        // With 5 rows, indices 1 to 4 enable the action, while index 0 or -1 disables it.
        setEnabled(index != -1 && index > 0);
    }

    /**
     * Turns the string into a char array, and XORs a lone character with a fixed value.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 90;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key that cycles every five positions, then interns the
     * result.
     */
    private static String xorString(char[] s) {
        final int chars = s.length;
        for (int i = 0; i < chars; i++) {
            s[i] ^= (char) ((i % 5
                    == 0 ? 97 :
                    i % 5 == 1 ? 77 :
                            i % 5 == 2 ? 19 :
                                    i % 5 == 3 ? '8' :
                                            90));
        }
        return new String(s).intern();
    }
}
