/*
 * Builds the groups tab for one account: a sortable single-selection table of that account's
 * groups, plus add, delete, edit and assign actions offered as buttons and as a popup menu. The
 * constructor creates the actions disabled, wraps the table model in a TableSorter, adds the table
 * and button panels, binds this panel to two event classes loaded by name, and then fills the
 * table by calling onFieldEvent with the panel's own name. Both event handlers ignore events whose
 * name differs from this panel's, so several panels can share one context. destroy unbinds the
 * same two classes and should be called once the panel is discarded.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public final class GroupsTabPanel extends DescriptorPanel implements AccountEventHandler,
        FieldEventHandler {
    // models
    private final GroupTableModel tableModel = new GroupTableModel(context);

    // components
    private final JTable table = new JTable();

    // actions
    private final Action addAction;

    private final Action deleteAction;

    private final Action editAction;

    private final Action moveAction;

    // resources
    private static final Icon tabIcon;
    
    /**
     * Creates a <code>GroupsTabPanel</code> container using the specified
     * <code>EventContext</code> instance.
     * 
     * @param context the <code>EventContext</code> to use.
     * @param accountName the account name.
     */
    public GroupsTabPanel(EventContext context, String accountName) {
        super(context, accountName);
        int count = initCount;

        // initialize actions
        addAction = new AddGroupAction(this.context, accountName, tableModel);
        // The field named deleteAction holds an EditGroupAction and editAction holds a
        // DeleteGroupAction; the menu, buttons and static accessors follow the field names, not
        // the class names.
        deleteAction = new EditGroupAction(this.context, accountName, table,
                tableModel);
        // These three actions need a selected row, so they start disabled; the package-level
        // accessors below expose them to code outside this class.
        deleteAction.setEnabled(false);
        editAction = new DeleteGroupAction(this.context, accountName, table,
                tableModel);
        editAction.setEnabled(false);
        moveAction = new AssignGroupAction(this.context, table, accountName,
                tableModel);
        moveAction.setEnabled(false);

        // configures table
        configureTable();

        // creates panel for table and add to context
        tabs.addTab(toString(), createTablePanel());

        // creates panel for buttons and add to context
        add(createButtonsPanel(), strings[1]);

        // registers event listeners
        this.context.bind(contextClassOne == null ? (contextClassOne = loadClass(strings[2])) : contextClassOne, this);
        // Each event class is loaded on first use and cached in a static field, so destroy unbinds
        // the very Class objects bound here.
        this.context.bind(contextClassTwo == null ? (contextClassTwo = loadClass(strings[3])) : contextClassTwo, this);
        
        // populates account groups
        onFieldEvent(new NamedEvent(this.context, this.name));

        // initCount is read before the table is loaded and is advanced by one only when
        // Event.handledCount is non-zero.
        if (Event.handledCount != 0) {
            count++;
            initCount = count;
        }
    }

    /**
     * Invoked when a <code>GroupsSelectedEvent</code> has occured.
     * 
     * @param event the <code>GroupsSelectedEvent</code> to respond to.
     */
    public void handle(GroupsSelectedEvent event) {
        // Events for other accounts are ignored; the event is only filled, never consumed.
        if (!event.getName().equals(name)) {
            return;
        }

        event.setGroups(tableModel.getGroups());
    }

    /**
     * Invoked when a <code>NamedEvent</code> has occured.
     * 
     * @param event the <code>NamedEvent</code> to respond to.
     */
    public void onFieldEvent(NamedEvent event) {
        if (!event.getName().equals(name)) {
            return;
        }

        // Any Throwable from the load is reported through an ErrorEvent and not rethrown, so the
        // constructor still completes if loading fails and the table keeps its previous rows.
        try {
            GroupLoadTask task = new GroupLoadTask(context, name);
            Group[] groups = task.runAndWait().getGroups();
            tableModel.setGroups(groups);
        } catch (Throwable throwable) {
            new ErrorEvent(context, throwable, true).fire();
        }
    }

    public void showMenu(Component component, int x, int y) {
        // A new popup is built on every call; its items wrap the shared action instances, so their
        // enabled state always matches the buttons.
        JPopupMenu popup = new JPopupMenu();

        JMenuItem add = new JMenuItem(addAction);
        add.setFont(add.getFont().deriveFont(Font.PLAIN));
        popup.add(add);

        JMenuItem delete = new JMenuItem(deleteAction);
        delete.setFont(delete.getFont().deriveFont(Font.PLAIN));
        popup.add(delete);

        JMenuItem edit = new JMenuItem(editAction);
        edit.setFont(edit.getFont().deriveFont(Font.PLAIN));
        popup.add(edit);

        popup.addSeparator();

        JMenuItem move = new JMenuItem(moveAction);
        move.setFont(move.getFont().deriveFont(Font.PLAIN));
        popup.add(move);

        popup.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return tabIcon;
    }

    public void destroy() {
        // Must mirror the bind calls in the constructor; without it the context keeps a reference
        // to this panel.
        context.unbind(contextClassOne == null ? (contextClassOne = loadClass(strings[2])) : contextClassOne, this);
        context.unbind(contextClassTwo == null ? (contextClassTwo = loadClass(strings[3])) : contextClassTwo, this);
    }

    public String toString() {
        return strings[0];
    }

    // initializes table appearance
    private void configureTable() {
        // The selection model is set to single selection before the sorter replaces the table
        // model.
        table.getSelectionModel().setSelectionMode(
                ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);

        // replaces table's default model with the TableSorter that
        // wraps the TableModel instance.
        TableSorter sorter = new TableSorter(tableModel, table.getTableHeader());
        // From here on the JTable talks to the sorter, not to tableModel directly; tableModel
        // still holds the data the sorter wraps.
        table.setModel(sorter);

        // registers the list selection listener
        table.getSelectionModel().addListSelectionListener(
                new SelectionHandler(this));
    }

    // initializes and returns panel component for table
    private JComponent createTablePanel() {
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(new JScrollPane(table), strings[4]);
        tablePanel.setBorder(UITools.createRecommendedBorder());

        return tablePanel;
    }

    // initializes and returns panel component for buttons
    private JPanel createButtonsPanel() {
        // right panel
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[] {
                new JButton(addAction), new JButton(deleteAction),
                new JButton(editAction) }, FlowLayout.RIGHT);

        // The assign button sits alone on the left, the add, delete and edit buttons on the right,
        // with a 12-pixel gap above them.
        JPanel moveButtonPanel = UITools.createButtonsPanel(new JButton[] { new JButton(
                moveAction) }, FlowLayout.LEFT);

        JPanel panel = UITools.createHorizontalPanel(new JComponent[] {
                moveButtonPanel, buttonsPanel }, GridBagConstraints.WEST,
                false);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

        return panel;
    }

    static Class iconClass;

    static Class contextClassOne;

    static Class contextClassTwo;

    public static int initCount;

    // ------------------------------------------------------------------------
    // String Constants
    // ------------------------------------------------------------------------
    private static final String[] strings = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))
    };

    static {
        // Runs after the strings array is initialized, since static initializers execute in text
        // order; the icon's class is loaded by name and cached in iconClass.
        tabIcon = new ImageIcon((iconClass == null
                ? (iconClass = loadClass(decodeString(encodeChars(""))))
                : iconClass).getResource(decodeString(encodeChars(""))), "");
    }

    /**
     * A missing class becomes a NoClassDefFoundError with the original exception as its cause;
     * every throwable then leaves through rethrow without a checked-exception declaration.
     */
    static Class loadClass(String s) {
        try {
            try {
                return Class.forName(s);
            }
            catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        }
        catch(Throwable t) {
            throw rethrow(t);
        }
    }

    // accessors used by the selection listener
    static JTable getTable(GroupsTabPanel panel) {
        return panel.table;
    }

    static Action getDeleteAction(GroupsTabPanel panel) {
        return panel.deleteAction;
    }

    static Action getEditAction(GroupsTabPanel panel) {
        return panel.editAction;
    }

    static Action getMoveAction(GroupsTabPanel panel) {
        return panel.moveAction;
    }
    
    /**
     * Only a one-character input is changed, by XOR with 'Z'; longer or empty input is returned
     * unchanged.
     */
    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 'Z';
        return chars;
    }
    
    private static String decodeString(char[] chars) {
        // Each character is XORed with one of five keys picked by its index modulo 5, and the
        // result is interned.
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= (i % 5 == 0) ? '>' : (i % 5 == 1) ? '}'
                : (i % 5 == 2) ? '0' : (i % 5 == 3) ? 'r' : 'Z';
        }

        return new String(chars).intern();
    }
    /**
     * The unchecked cast lets a checked throwable be thrown undeclared; the RuntimeException
     * return type lets callers write throw rethrow(t), although the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
