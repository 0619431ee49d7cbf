/*
 * Shows a domain's reports in a sortable, single-selection table, with four actions offered both
 * as buttons and in a popup menu. The constructor creates the actions, configures the table,
 * builds the tab and button panels, and then fills the model from the domain's report service
 * descriptor, if one exists. setReports replaces the list later. Two actions start disabled, and
 * static accessors expose the table and those two actions to other classes in the package.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TableSorter;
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
import javax.swing.SwingConstants;

public final class ReportsPanel
        extends DescriptorPanel {

    /**
     * Loaded once per class, from a resource found relative to a class looked up by name;
     * ownerClass has no initializer of its own, so the value cached here is kept.
     */
    private static final Icon icon = new ImageIcon((ReportsPanel.ownerClass == null ?
            (ReportsPanel.ownerClass = loadClass(decode(toChars("")))) :
            ReportsPanel.ownerClass).getResource(decode(toChars(""))), "");

    /**
     * Created as field initializers so they already exist when the constructor hands them to the
     * actions.
     */
    private final ReportTableModel reportModel = new ReportTableModel(context);
    private final JTable reportTable = new JTable();

    private final Action generateAction;
    private final Action viewAction;
    private final Action removeAction;
    private final Action exportAction;

    public ReportsPanel(EventContext context, DomainDescriptor descriptorArg) {
        super(context, descriptorArg.getName());
        boolean flag = flowFlag;

        generateAction = new ReportAction(
                this.context, descriptorArg.getName(), reportModel);
        viewAction = new RunReportAction(
                this.context, descriptorArg.getName(), reportModel);
        removeAction = new ReportOpenAction(this.context, reportTable, reportModel);
        // These two actions receive the table, and they start disabled because no row is selected
        // when the panel is built.
        removeAction.setEnabled(false);
        exportAction = new DeleteReportAction(
                this.context, descriptorArg.getName(), reportTable, reportModel);
        exportAction.setEnabled(false);
        // The table must be configured before createTablePanel wraps it, and the actions must
        // exist before the button panel is made from them.
        initTable();
        tabs.addTab(toString(), createTablePanel());
        add(createButtonPanel(), strings[2]);

        // The model is filled only after the sorter is attached, so the first display already
        // reflects the reports.
        reportModel.setReports(findReports(descriptorArg));
        if (Event.a != 0) {
            flowFlag = !flag;
        }
    }

    public void setReports(Report[] reports) {
        reportModel.setReports(reports);
    }

    @Override
    public void showMenu(Component c, int x, int y) {
        // A new popup is built on every call, holding the three row actions, a separator, and then
        // the generate action; because the actions are shared with the buttons, each menu item has
        // the same enabled state as its button.
        JPopupMenu popup = new JPopupMenu();
        JMenuItem item = new JMenuItem(viewAction);
        // Each item is switched to the plain variant of its font.
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        popup.add(item);
        item = new JMenuItem(removeAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        popup.add(item);
        item = new JMenuItem(exportAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        popup.add(item);
        popup.addSeparator();
        item = new JMenuItem(generateAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        popup.add(item);

        popup.show(c, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return strings[0];
    }

    /**
     * Configures selection, spacing, header and sorting, then registers a selection listener that
     * receives this panel.
     */
    private void initTable() {
        reportTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        reportTable.setIntercellSpacing(new Dimension(0, 0));
        reportTable.getTableHeader().setReorderingAllowed(false);

        // The sorter wraps the model, so after a header click the view row order can differ from
        // the model order.
        reportTable.setModel(new TableSorter(reportModel, reportTable.getTableHeader()));

        // Fixed indices 0 to 3 require the report model to expose at least four columns, or
        // getColumn throws.
        reportTable.getColumnModel().getColumn(0).setMinWidth(15);
        reportTable.getColumnModel().getColumn(0).setPreferredWidth(15);
        reportTable.getColumnModel().getColumn(1).setMinWidth(5);
        reportTable.getColumnModel().getColumn(1).setPreferredWidth(5);
        reportTable.getColumnModel().getColumn(2).setMinWidth(15);
        reportTable.getColumnModel().getColumn(2).setPreferredWidth(15);
        reportTable.getColumnModel().getColumn(3).setMinWidth(5);
        reportTable.getColumnModel().getColumn(3).setPreferredWidth(5);
        reportTable.getSelectionModel().addListSelectionListener(new ReportSelectionListener(this));
    }

    private JComponent createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(reportTable), strings[3]);
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    private JPanel createButtonPanel() {
        JButton[] array = new JButton[]{
                new JButton(viewAction), new JButton(removeAction), new JButton(exportAction)
        };
        // The three row actions are aligned left, the generate action gets its own centered panel,
        // and the combined panel has a 12-pixel empty border on top.
        JPanel buttons = UITools.createButtonsPanel(array, SwingConstants.LEFT);
        JPanel buttons2 = UITools.createButtonsPanel(new JButton[]{new JButton(generateAction)},
                SwingConstants.CENTER);
        JPanel panel = UITools.createHorizontalPanel(new JComponent[]{buttons2, buttons}, 17, false);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * Looks up the domain's service descriptor by the report service class, which is loaded once
     * and cached; a domain without one yields an empty array, so the table starts empty.
     */
    private Report[] findReports(DomainDescriptor descriptorArg) {
        ReportServiceDescriptor descriptor =
                (ReportServiceDescriptor) descriptorArg.findServiceDescriptor(reportServiceDescriptorClass == null ?
                        (reportServiceDescriptorClass = loadClass(strings[1])) :
                        reportServiceDescriptorClass);
        return (descriptor != null) ?
                descriptor.getReports() : new Report[0];
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Static accessors give other package classes the table and the two actions that start
     * disabled.
     */
    static JTable getTable(ReportsPanel arg) {
        return arg.reportTable;
    }

    static Action getRemoveAction(ReportsPanel arg) {
        return arg.removeAction;
    }

    static Action getExportAction(ReportsPanel arg) {
        return arg.exportAction;
    }

    // Embedded strings are stored XOR-scrambled and restored on class load.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x50;
        }
        return chars;
    }

    /**
     * The key cycles with position modulo 5; for example, index 9 gives 9 % 5 = 4 and uses the
     * fifth key. The result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static Class ownerClass;
    static Class reportServiceDescriptorClass;
    public static boolean flowFlag;
    /**
     * Panel title, the report service class name and the two BorderLayout positions, all filled
     * when the class loads.
     */
    private static final String[] strings;

    static {
        strings = new String[]{
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars(""))
        };
    }
}
