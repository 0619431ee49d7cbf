/*
 * Dialog with no owner window that shows the given strings in a scrolling single-selection list,
 * with the first entry preselected. Double-clicks go to a DoubleClickListener, and pressOk gives
 * code outside the class a way to run the dialog's OK handling. getSelectedValue returns the text
 * of the chosen entry.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public final class ListSelectionDialog extends StandardDialog {

    private static final String title;

    private static final Dimension size;

    private final JList list;

    private static final String listConstraint;

    static {
        title = decodeXor(toXorChars(""));
        // The dialog has a fixed size of 400 by 270, which the constructor applies through
        // setSize.
        size = new Dimension(400, 270);
        listConstraint = decodeXor(toXorChars(""));
    }

    public ListSelectionDialog(EventContext context, String[] values) {
        super(null, new StringResource(context, title).toString(),
                new JPanel(new BorderLayout()), context);
        list = new JList(values);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Preselecting index 0 gives getSelectedValue an entry even if the user confirms without
        // clicking the list.
        list.setSelectedIndex(0);
        list.addMouseListener(new DoubleClickListener(this));
        getContent().add(new JScrollPane(list), listConstraint);
        packed = false;
        setSize(size);
        // Closing the window disposes the dialog rather than hiding it, so an instance is not
        // meant to be shown again after closing.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public String getSelectedValue() {
        return new StringBuffer().append("").append(list.getSelectedValue().toString()).append("").toString();
    }

    /**
     * This static package-level entry lets other classes in the package, such as the double-click
     * listener, trigger onOKAction on a given dialog.
     */
    static void pressOk(ListSelectionDialog service) {
        service.onOKAction();
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) { // single-character strings get an extra XOR step
            chars[0] ^= 5;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value rolling key
    private static String decodeXor(char[] chars) {
        final int lg = chars.length;
        for (int i = 0; i < lg; i++)
            chars[i] ^= i % 5 == 0 ? 111 : i % 5 == 1 ? 127 : i % 5 == 2 ? 88 : i % 5 == 3 ? 30 : 5;
        return new String(chars).intern();
    }
}
