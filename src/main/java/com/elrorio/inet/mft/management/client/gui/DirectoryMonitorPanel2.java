/*
 * Shows the directory monitors registered for one domain in a sortable, single-selection table,
 * with buttons and a popup menu for four actions. The constructor first finds the monitors through
 * the domain's service descriptor and builds a table model from them. It then creates the actions,
 * which share that model and the table, configures the table, lays out the tab and buttons, and
 * disables the actions that depend on a selection. Static accessors expose the table and those
 * actions to other code in the package. Classes looked up by name are cached in static fields.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.TooltipTableCellRenderer;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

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
import javax.swing.table.TableColumnModel;

/**
 * Displays info about registered monitors for the specified domain.
 *
 */
public final class DirectoryMonitorPanel2 extends DescriptorPanel {

    /**
     * Built once during class initialization: the class whose getResource resolves the icon path
     * is loaded on first use and cached in monitorClass.
     */
    private static final Icon icon = new ImageIcon((DirectoryMonitorPanel2.monitorClass == null
            ? (DirectoryMonitorPanel2.monitorClass = loadClass(decodeString(decodeChars(""))))
            : DirectoryMonitorPanel2.monitorClass).getResource(decodeString(decodeChars(""))), "");

    private final DirectoryMonitorTableModel tableModel;

    private final JTable monitorTable;
    private final Action firstAction;
    private final Action secondAction;
    private final Action thirdAction;
    private final Action fourthAction;


    public DirectoryMonitorPanel2(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());

        DirectoryMonitor[] monitors = findMonitors(descriptor);
        this.tableModel = new DirectoryMonitorTableModel(this.context, monitors);

        this.monitorTable = new JTable();

        this.firstAction = new DirectoryMonitorAction(this.context, descriptor.getName(), this.tableModel);
        // The second and third actions also receive the table, and they are the two left disabled
        // until a selection exists; the first and fourth work from the model alone.
        this.secondAction = new EditMonitorAction(this.context, descriptor.getName(), this.monitorTable, this.tableModel);
        this.thirdAction = new DirectoryMonitorDeleteAction(this.context, descriptor.getName(), this.monitorTable, this.tableModel);
        this.thirdAction.setEnabled(false);

        this.fourthAction = new RunTaskAction(this.context, name, this.tableModel);

        configureTable();
        addTabs();
        // Runs after the buttons exist; Swing buttons and menu items built from an Action follow
        // its enabled state, so they start disabled too.
        disableActions();
    }


    /**
     * A new popup is built on each call, holding only the first three actions and not the fourth;
     * items share the actions' enabled state and use a plain font derived from the default.
     */
    public void showMenu(Component component, int x, int y) {
        JPopupMenu popup = new JPopupMenu();

        JMenuItem menuItem = new JMenuItem(this.firstAction);
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        popup.add(menuItem);

        menuItem = new JMenuItem(this.secondAction);
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        popup.add(menuItem);

        menuItem = new JMenuItem(this.thirdAction);
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        popup.add(menuItem);

        popup.show(component, x, y);
    }


    public String getText() {
        return toString();
    }


    public Icon getIcon() {
        return DirectoryMonitorPanel2.icon;
    }


    public String toString() {
        return strings[0];
    }


    private void configureTable() {
        this.monitorTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.monitorTable.setIntercellSpacing(new Dimension(0, 0));
        this.monitorTable.getTableHeader().setReorderingAllowed(false);

        TableSorter sorter = new TableSorter(this.tableModel, this.monitorTable.getTableHeader());
        // With the sorter installed as the model, view rows can be ordered differently from
        // tableModel rows, so mapping a selected row to a monitor needs the sorter's index
        // mapping.
        this.monitorTable.setModel(sorter);

        // The column model is read after setModel because setting a model rebuilds the columns by
        // default, which would discard widths set earlier. Configuring columns 0 to 7 requires the
        // model to expose at least eight columns, or getColumn throws.
        TableColumnModel columnModel = this.monitorTable.getColumnModel();
        columnModel.getColumn(0).setMinWidth(15);
        columnModel.getColumn(0).setPreferredWidth(15);
        columnModel.getColumn(0).setCellRenderer(new TooltipTableCellRenderer());
        columnModel.getColumn(1).setMinWidth(35);
        columnModel.getColumn(1).setPreferredWidth(35);
        columnModel.getColumn(1).setCellRenderer(new TooltipTableCellRenderer());
        columnModel.getColumn(2).setMinWidth(10);
        columnModel.getColumn(2).setPreferredWidth(10);
        columnModel.getColumn(3).setMinWidth(10);
        columnModel.getColumn(3).setPreferredWidth(10);
        columnModel.getColumn(4).setMinWidth(5);
        columnModel.getColumn(4).setPreferredWidth(5);
        columnModel.getColumn(5).setMinWidth(5);
        columnModel.getColumn(5).setPreferredWidth(5);
        columnModel.getColumn(6).setMinWidth(5);
        columnModel.getColumn(6).setPreferredWidth(5);
        columnModel.getColumn(7).setMinWidth(5);
        columnModel.getColumn(7).setPreferredWidth(5);

        this.monitorTable.getSelectionModel().addListSelectionListener(new DirectoryMonitorSelectionListener(this));
    }


    private JComponent createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout());

        JScrollPane tablePane = new JScrollPane(this.monitorTable);
        panel.add(tablePane, strings[3]);

        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }


    private JPanel createButtonsArea() {
        Action[] actions = new Action[] {
            this.firstAction, this.secondAction, this.thirdAction
        };
        JButton[] buttons = new JButton[] {
            new JButton(actions[0]), new JButton(actions[1]), new JButton(actions[2])
        };
        // The first three actions form one button panel and the fourth a separate one placed
        // before it in the horizontal row; a 12-pixel top border separates the row from the table
        // above.
        JPanel mainButtonsPanel = UITools.createButtonsPanel(buttons, 2);

        actions = new Action[] { this.fourthAction };
        buttons = new JButton[] {new JButton(actions[0])};
        JPanel taskButtonsPanel = UITools.createButtonsPanel(buttons, 0);

        JPanel panel = UITools.createHorizontalPanel(new JComponent[] {taskButtonsPanel, mainButtonsPanel}, 17, false);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }


    private DirectoryMonitor[] findMonitors(DomainDescriptor descriptor) {
        // The service class is resolved by name once and cached in serviceClass, so later panels
        // skip Class.forName.
        Class klass = serviceClass == null ? (serviceClass = loadClass(strings[2])) : serviceClass;
        ServiceDescriptor serviceDescriptor = descriptor.findServiceDescriptor(klass);
        if (serviceDescriptor != null) {
            // The cast assumes the descriptor found for this class is a
            // DirectoryMonitorServiceDescriptor; any other type fails with ClassCastException.
            DirectoryMonitorServiceDescriptor monitorDescriptor = (DirectoryMonitorServiceDescriptor)serviceDescriptor;
            return monitorDescriptor.getMonitors();
        }
        else {
            return new DirectoryMonitor[0];
        }
    }


    private void addTabs() {
        // The tab is titled with toString(). The buttons area is added to this panel itself,
        // outside the tab, under the strings[1] layout constraint.
        tabs.addTab(toString(), createTablePanel());
        add(createButtonsArea(), strings[1]);
    }


    private void disableActions() {
        this.secondAction.setEnabled(false);
        this.thirdAction.setEnabled(false);
    }


    static Class monitorClass;
    static Class serviceClass;

    /**
     * A missing class is rethrown as NoClassDefFoundError with the ClassNotFoundException as its
     * cause, so callers need no checked-exception handling.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    public static boolean initialized;

    /**
     * Decoded once during class initialization and used by position: 0 is the text and tab title,
     * 1 and 3 are layout constraints, and 2 is the service class name.
     */
    private static final String[] strings = new String[]{
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    /**
     * Static accessors giving code in this package a panel's private table and its second and
     * third actions.
     */
    static JTable getMonitorTable(DirectoryMonitorPanel2 dirmonitorpanel2) {
        return dirmonitorpanel2.monitorTable;
    }

    static Action getSecondAction(DirectoryMonitorPanel2 dirmonitorpanel2) {
        return dirmonitorpanel2.secondAction;
    }

    static Action getThirdAction(DirectoryMonitorPanel2 dirmonitorpanel2) {
        return dirmonitorpanel2.thirdAction;
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 126;
        }
        return chars;
    }

    private static String decodeString(char[] cipherText) {
        // Each char is XORed in place with one of five keys chosen by index modulo 5, so the key
        // cycles every five characters; the decoded result is interned.
        for (int i = 0, plainTextLength = cipherText.length, j = plainTextLength; j > i; i++, plainTextLength = j) {
            cipherText[i] = (char) (cipherText[i] ^ (char) (i % 5 == 3?(char) 14:(i % 5 == 1?(char) 32:(i % 5 == 4?(char) 126:(i % 5 == 2?(char) 17:(char) 126)))));
        }
        return new String(cipherText).intern();
    }
}
