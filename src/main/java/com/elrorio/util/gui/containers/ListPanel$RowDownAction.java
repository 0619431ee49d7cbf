/*
 * Provides a Swing action that moves the selected row of a list one place down in its RowList
 * model and then reselects that row at its new index. When it is built in automatic mode, it
 * listens to the list's selection model and stays enabled only while a row other than the last is
 * selected. The list's model must be a RowList, because the constructor casts it.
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

final class ListPanel$RowDownAction extends ContextAction implements ListSelectionListener {
    private static final String ID;
    private static final String MNEMONIC = xorString(xorChars(""));
    private final JList list;
    private final RowList rows;
    private final ListPanel owner;

    static {
        ID = xorString(xorChars(""));
    }

    public ListPanel$RowDownAction(ListPanel owner, EventContext context, JList list) {
        this(owner, context, list, false);
    }

    public ListPanel$RowDownAction(ListPanel owner, EventContext context, JList list, boolean automatic) {
        super(context, ID, MNEMONIC);
        this.owner = owner;
        Assert.notNull(list);
        this.list = list;
        // The cast throws ClassCastException unless the list was built on a RowList model, and
        // moving rows relies on that model.
        rows = (RowList) this.list.getModel();
        if (automatic) {
            this.list.getSelectionModel().addListSelectionListener(this);
            // Sets the enabled state right away, because the listener only reacts to later
            // selection changes.
            selectionChanged();
        }
    }

    public void actionPerformed(ActionEvent event) {
        // getSelectedIndex returns the lowest selected index, or -1 when nothing is selected.
        int index = list.getSelectedIndex();
        index = rows.moveDown(index);
        // Selects only the index returned by moveDown, so the moved row stays highlighted. In
        // automatic mode this selection change also runs selectionChanged again.
        list.getSelectionModel().setSelectionInterval(index, index);
    }

    public void valueChanged(ListSelectionEvent event) {
        selectionChanged();
    }

    private void selectionChanged() {
        int index = list.getSelectedIndex();
        // With 5 rows, indices 0 to 3 enable the action, while index 4 (the last row) or -1
        // disables it.
        setEnabled(index != -1 && index < (list.getModel().getSize() - 1));
    }

    /**
     * Copies the string into a char array, and XORs the character with a fixed value first only
     * when there is exactly one.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 119;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5, then interns the
     * resulting string.
     */
    private static String xorString(char[] s) {
        final int chars = s.length;
        for (int i = 0; i < chars; i++) {
            s[i] ^= (char) ((i % 5
                    == 0 ? 56 :
                    i % 5 == 1 ? 81 :
                            i % 5 == 2 ? 86 :
                                    i % 5 == 3 ? 69 :
                                            119));
        }
        return new String(s).intern();
    }
}
