/*
 * Edits an ordered list of strings in a single-selection JTable with a row of action buttons, and
 * returns the list through getItems. The constructor builds the model from the given array and
 * creates five actions on the same table. It then configures the table with a RowSelectionListener
 * that receives this panel, and lays out the table and buttons. Package-level static accessors
 * hand out the private table and four of the actions.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.MoveDownAction;
import com.elrorio.inet.mft.management.client.gui.MoveUpAction;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

class StringListPanel extends ContextPanel {

    private final StringListTableModel model;
    private final JTable table;

    /**
     * Go by the constructor, not the field names: addAction is a MoveUpAction, removeAction a
     * MoveDownAction, moveUpAction an AddRowAction, moveDownAction an EditRowAction and
     * duplicateAction a DeleteRowAction.
     */
    private final Action addAction;
    private final Action removeAction;
    private final Action moveUpAction;
    private final Action moveDownAction;
    private final Action duplicateAction;

    private static final String[] labels = {
            decrypt(toChars("")),
            decrypt(toChars("")),
            decrypt(toChars(""))
    };

    public StringListPanel(EventContext context, String[] items) {
        super(context);
        model = new StringListTableModel(this.context, items);
        table = new JTable(model);
        addAction = new MoveUpAction(this.context, table, true);
        removeAction = new MoveDownAction(this.context, table, true);
        moveUpAction = new AddRowAction(this.context, table);
        moveDownAction = new EditRowAction(this.context, table);
        duplicateAction = new DeleteRowAction(this.context, table);
        configureTable();
        layoutComponents();
    }

    public String[] getItems() {
        return model.getRows();
    }

    public String toString() {
        return new StringResource(context, labels[2]).toString();
    }

    private void configureTable() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // The listener is given the whole panel rather than only the table.
        table.getSelectionModel().addListSelectionListener(new RowSelectionListener(this));
    }

    private void layoutComponents() {
        // Four of the five actions start disabled. moveUpAction, the AddRowAction, is the only one
        // left enabled at construction.
        addAction.setEnabled(false);
        removeAction.setEnabled(false);
        moveDownAction.setEnabled(false);
        duplicateAction.setEnabled(false);
        setLayout(new BorderLayout());

        // labels[0] and labels[1] serve as the BorderLayout constraints for the scroll pane and
        // the button panel.
        add(new JScrollPane(table), labels[0]);
        add(createButtonPanel(), labels[1]);

        setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createButtonPanel() {
        // Groups the buttons of moveUpAction, moveDownAction and duplicateAction, which are the
        // add, edit and delete row actions.
        JPanel movePanel = UITools.createButtonsPanel(new JButton[]{
                new JButton(moveUpAction),
                new JButton(moveDownAction),
                new JButton(duplicateAction)
        }, 2);

        // Groups the two move actions held in addAction and removeAction.
        JPanel addRemovePanel = UITools.createButtonsPanel(new JButton[]{
                new JButton(addAction),
                new JButton(removeAction)
        }, 0);

        // The move group is passed first and the row-editing group second.
        JPanel buttonPanel = UITools.createHorizontalPanel(new JComponent[]{
                addRemovePanel, movePanel}, 17, false);
        // Adds a 12-pixel empty margin on the top edge only.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

        return buttonPanel;
    }

    /**
     * These static accessors take the panel as an argument and expose its private fields to other
     * classes in the package.
     */
    static JTable getTable(StringListPanel panel) {
        return panel.table;
    }

    static Action getAddAction(StringListPanel panel) {
        return panel.addAction;
    }

    static Action getRemoveAction(StringListPanel panel) {
        return panel.removeAction;
    }

    static Action getMoveDownAction(StringListPanel panel) {
        return panel.moveDownAction;
    }

    static Action getDuplicateAction(StringListPanel panel) {
        return panel.duplicateAction;
    }

    // Prepares an encoded string for decrypt.
    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // A single-character input is pre-XORed with 97, the default-case key, and decrypt
            // then applies key 73 to it at index 0.
            chars[0] ^= (char) 97;
        }
        return chars;
    }

    // XOR-decodes the encoded resource strings.
    private static String decrypt(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= (char) 73;
                    break;

                case 1:
                    c ^= (char) 66;
                    break;

                case 2:
                    c ^= (char) 26;
                    break;

                case 3:
                    c ^= (char) 109;
                    break;

                default:
                    c ^= (char) 97;
            }
            chars[i] = c;
        }
        // Decoding overwrites the array in place, and intern makes equal results share one
        // instance.
        return new String(chars).intern();
    }
}
