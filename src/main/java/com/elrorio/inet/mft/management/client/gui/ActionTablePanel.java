/*
 * Shows account templates in a single-selection table that sorts by header, with add, edit and
 * remove buttons under it. The three Swing actions share the panel's name and model; edit and
 * remove also get the table. Edit and remove start disabled, and a selection listener built with
 * this panel is registered on the table. The static accessors expose the table, the model and
 * those two actions to that listener's package. After layout, the constructor fires an
 * AccountTemplatesEvent carrying the model's current templates.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;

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

final class ActionTablePanel extends ContextPanel {
    /**
     * Labels 0 and 2 are BorderLayout constraints; label 1 is the panel's title text.
     */
    private static final String[] labels = {
            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars(""))
    };

    private final AccountTemplateTableModel model;
    private final JTable table;
    private final Action addAction;
    private final Action editAction;
    private final Action removeAction;
    private final String name;

    /**
     * The name must be non-null. The model is not checked, but JTable and getTemplates use it at
     * once. The table is created before the actions because edit and remove take it, and the event
     * is fired last, once the panel is fully built.
     */
    public ActionTablePanel(EventContext parent, String name, AccountTemplateTableModel model) {
        super(parent);

        Assert.notNull(name);
        this.name = name;

        this.model = model;
        this.table = new JTable(this.model);

        this.addAction = new CreateAccountAction2(context, this.name, this.model);
        this.editAction = new EditAccountTemplateAction(context, this.name, this.table, this.model);
        // Disabled at the start because no row is selected yet.
        this.editAction.setEnabled(false);
        this.removeAction = new DeleteAccountAction2(context, this.name, this.table, this.model);
        this.removeAction.setEnabled(false);

        initTable();

        layoutComponents();
        new AccountTemplatesEvent(
                context,
                this.name,
                this.model.getTemplates()).fire();
    }

    /**
     * Returns the same text as toString.
     */
    public String getTitle() {
        return toString();
    }

    public String toString() {
        return labels[1];
    }

    /**
     * Column dragging is turned off and intercell spacing is zero. From here the table's model is
     * the TableSorter, while the actions and getModel still hold the unwrapped model.
     */
    private void initTable() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);

        table.setModel(new TableSorter(model, table.getTableHeader()));

        table.getSelectionModel().addListSelectionListener(new AccountTemplateSelectionListener(this));
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        add(createScrollPanel(), labels[0]);
        add(createButtonPanel(), labels[2]);
    }

    /**
     * The empty border has no bottom inset, so the button row sits directly below the scroll pane.
     */
    private JComponent createScrollPanel() {
        JPanel result = new JPanel(new BorderLayout());
        result.add(new JScrollPane(table), labels[0]);
        result.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));

        return result;
    }

    /**
     * Buttons are laid out in add, edit, remove order.
     */
    private JPanel createButtonPanel() {
        JButton addButton = new JButton(addAction);
        JButton editButton = new JButton(editAction);
        JButton removeButton = new JButton(removeAction);

        final JPanel buttons = UITools.createButtonsPanel(new JButton[]{
                addButton,
                editButton,
                removeButton}, 2);

        JPanel wrapper = UITools.createHorizontalPanel(
                new JComponent[]{buttons},
                17,
                false);
        wrapper.setBorder(UITools.createRecommendedBorder());
        return wrapper;
    }

    /**
     * Static accessors that take the panel as an argument and return its private components.
     */
    static JTable getTable(ActionTablePanel panel) {
        return panel.table;
    }

    static Action getEditAction(ActionTablePanel panel) {
        return panel.editAction;
    }

    static AccountTemplateTableModel getModel(ActionTablePanel panel) {
        return panel.model;
    }

    static Action getRemoveAction(ActionTablePanel panel) {
        return panel.removeAction;
    }

    /**
     * A one-character input gets one extra XOR before decoding; longer inputs are returned as
     * plain char arrays.
     */
    private static char[] xorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x7a;
        }
        return c;
    }

    // Decodes an XOR-encoded string constant.
    private static String xorToString(char[] chars) {
        // XORs each char in place with a key picked by index modulo 5, and interns the decoded
        // string.
        for (int i = 0, length = chars.length; i < length; i++) {
            int hashByte;
            switch (i % 5) {
                case 0:
                    hashByte = 0x07;
                    break;
                case 1:
                    hashByte = 0x77;
                    break;
                case 2:
                    hashByte = 0x1c;
                    break;
                case 3:
                    hashByte = 0x7c;
                    break;
                default:
                    hashByte = 0x7a;
            }
            chars[i] = (char) (chars[i] ^ hashByte);
        }
        return new String(chars).intern();
    }
}
