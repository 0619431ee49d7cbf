/*
 * A context panel showing the accounts for one owner name in a sortable, single-selection table
 * with action buttons below. On construction it builds the table model and five actions, then lays
 * out the table and buttons. It then binds itself in the event context to two event classes
 * resolved by name. Finally it loads rows at once by calling onFieldEvent with a NamedEvent for
 * its own name. Both event handlers ignore events for other names. onFieldEvent reloads the model
 * through an AccountSelectionWindow, and onProgressEvent puts the current accounts on the event.
 * unbindEvents removes both bindings.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

final class GroupTablePanel extends ContextPanel implements ProgressEventHandler, FieldEventHandler {

    /**
     * The name every handled event is compared with; it is also passed to each action.
     */
    private final String ownerName;
    private final AccountTableModel tableModel;
    private final JTable table;
    private final Action addAction;
    private final Action deleteAction;
    private final Action editAction;
    private final Action refreshAction;
    private final Action exportAction;

    /**
     * Event classes cached after their first lookup by loadClass and shared by all instances. The
     * constructor and unbindEvents resolve them through the same null check.
     */
    static Class loadEventClass;
    static Class saveEventClass;

    /**
     * Indexes 0 and 1 name the two bound event classes, and 2 is the text toString returns.
     * Indexes 3 and 4 are the BorderLayout constraints for the button row and the table.
     */
    private static final String[] keys = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
    };

    public GroupTablePanel(EventContext context, String name, AccountTemplateTableModel templateModel) {
        super(context);
        ownerName = name;
        tableModel = new AccountTableModel(this.context);
        table = new JTable(tableModel);
        addAction = new CreateAccountAction(this.context, name, tableModel, templateModel);
        deleteAction = new EditAccountAction(this.context, name, table, tableModel);
        // The three actions held in deleteAction, editAction and exportAction start disabled.
        // configureTable attaches a SelectionEnabler that reaches them through the static
        // accessors below.
        deleteAction.setEnabled(false);
        editAction = new DeleteAccountAction(this.context, name, table, tableModel);
        editAction.setEnabled(false);
        refreshAction = new ViewStatisticsAction(this.context, name, tableModel);
        exportAction = new AccountLoginAction(this.context, name, table, tableModel);
        exportAction.setEnabled(false);
        configureTable();
        layoutComponents();
        // Binding comes after the table, model and actions exist, because both handlers use them.
        this.context.bind(loadEventClass == null ? (loadEventClass = loadClass(keys[1])) : loadEventClass, this);
        this.context.bind(saveEventClass == null ? (saveEventClass = loadClass(keys[0])) : saveEventClass, this);
        // Triggers the first load directly, using the same path as later reloads, instead of
        // waiting for an event.
        onFieldEvent(new NamedEvent(this.context, ownerName));
    }

    public void onProgressEvent(AccountListEvent event) {
        if (!event.getName().equals(ownerName)) {
            return;
        }
        // Answers the request by setting the model's current accounts on the event.
        event.setAccounts(tableModel.getAccounts());
    }

    public void onFieldEvent(NamedEvent event) {
        if (!event.getName().equals(ownerName)) {
            return;
        }
        try {
            // A new AccountSelectionWindow is opened for each reload. The model is then filled in
            // two steps: accounts first, then the account map.
            AccountSelectionWindow reader = new AccountSelectionWindow(context, ownerName).open();
            tableModel.setAccounts(reader.getAccounts());
            tableModel.setQuotas(reader.getAccountMap());

        } catch (Throwable t) {
            // Any Throwable is reported as an ErrorEvent instead of propagating, so a failed load
            // does not abort the constructor. The model keeps whatever was set before the failure.
            new ErrorEvent(context, t, true).fire();
        }
    }

    public Action getAddAction() {
        return addAction;
    }

    public Action getRefreshAction() {
        return refreshAction;
    }

    public String getDisplayName() {
        return toString();
    }

    public String toString() {
        // Returns a fixed key string, the same for every instance whatever its owner name.
        return keys[2];
    }

    public void unbindEvents() {
        // Mirrors the two bind calls in the constructor, so both registrations for this panel are
        // removed.
        context.unbind(loadEventClass == null ? (loadEventClass = loadClass(keys[1])) : loadEventClass, this);
        context.unbind(saveEventClass == null ? (saveEventClass = loadClass(keys[0])) : saveEventClass, this);
    }

    private void configureTable() {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // From here on the table's model is a TableSorter wrapping tableModel, not tableModel
        // itself, so a view row index may differ from the model row once sorted.
        table.setModel(new TableSorter(tableModel, table.getTableHeader()));
        // Column index 2 must exist. Its minimum and preferred widths are both set to 10 pixels.
        table.getColumnModel().getColumn(2).setMinWidth(10);
        table.getColumnModel().getColumn(2).setPreferredWidth(10);
        table.getSelectionModel().addListSelectionListener(new SelectionEnabler(this));
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        add(createTablePanel(), keys[4]);
        add(createButtonsPanel(), keys[3]);
    }

    private JComponent createTablePanel() {
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(new JScrollPane(table), keys[4]);
        tablePanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
        return tablePanel;
    }

    /**
     * Builds two button groups placed side by side, with the tool group first. addAction,
     * deleteAction and editAction are left-aligned; refreshAction and exportAction are centered.
     */
    private JPanel createButtonsPanel() {
        JButton[] actionButtons = {
            new JButton(addAction),
            new JButton(deleteAction),
            new JButton(editAction)
        };
        JPanel actionPanel = UITools.createButtonsPanel(actionButtons, SwingConstants.LEFT);
        JButton[] toolButtons = {
            new JButton(refreshAction),
            new JButton(exportAction)
        };
        JPanel toolPanel = UITools.createButtonsPanel(toolButtons, SwingConstants.CENTER);
        JComponent[] components = {toolPanel, actionPanel};
        JPanel buttonsPanel = UITools.createHorizontalPanel(components, GridBagConstraints.WEST, false);
        buttonsPanel.setBorder(UITools.createRecommendedBorder());
        return buttonsPanel;
    }

    /**
     * Turns a missing class into a NoClassDefFoundError with the ClassNotFoundException as its
     * cause, so callers need not catch a checked exception.
     */
    static Class loadClass(String cls) {
        try {
            return Class.forName(cls);
        } catch (ClassNotFoundException localClassNotFoundException1) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(localClassNotFoundException1);
        }
    }

    /**
     * These static accessors give package classes, such as the selection listener built with this
     * panel, access to the private table and actions.
     */
    static JTable getTable(GroupTablePanel obj) {
        return obj.table;
    }

    static Action getDeleteAction(GroupTablePanel obj) {
        return obj.deleteAction;
    }

    static Action getEditAction(GroupTablePanel obj) {
        return obj.editAction;
    }

    static Action getExportAction(GroupTablePanel obj) {
        return obj.exportAction;
    }

    /**
     * A one-character input is XORed with 4. Others pass through.
     */
    private static char[] encodeChars(String encoded) {
        final char[] buffer = encoded.toCharArray();
        if (buffer.length == 1)
            buffer[0] ^= 4;
        return buffer;
    }

    // Reverses the XOR masking applied to the string constants
    private static String decodeString(char[] buffer)
    {
        // The keys by position modulo 5 are 40, 96, 95, 81, 4. For example, position 3 uses 81.
        for (int i = 0, n = buffer.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 4;
                    break;
            }
            buffer[i] ^= key;
        }
        return new String(buffer).intern();
    }
}
