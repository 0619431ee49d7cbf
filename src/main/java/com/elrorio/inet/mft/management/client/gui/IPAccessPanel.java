/*
 * Lists a domain's IP access rules in a table, with buttons and a popup menu of actions. The
 * constructor finds the IP access service descriptor inside the domain descriptor and loads its
 * rules, or an empty array when there is none. It then builds the table model, creates eight
 * actions tied to the panel or the table, and lays everything out. Rules live in two places: the
 * rules field holds a saved snapshot and the table model holds the working copy. saveRules copies
 * the model into the field, reloadModel copies the field back into the model, and setRules
 * replaces both. Static accessors give other classes in the package the table and the actions that
 * depend on the selection.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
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

public final class IPAccessPanel extends DescriptorPanel {

    /**
     * Also serves as the resource path the icon is loaded from.
     */
    private static final String title;
    private static final Icon icon;

    private IPAccessRule[] rules;

    private final AccessRuleTableModel tableModel;
    private final JTable               table;

    private final Action addAction;
    private final Action editAction;
    private final Action copyAction;
    private final Action enableAction;
    private final Action disableAction;
    private final Action importAction;
    private final Action exportAction;
    private final Action removeAction;

    /**
     * Class caches that stay null until the first lookup and are then reused.
     */
    static Class iconLoaderClass;
    static Class ipAccessServiceClass;

    public static int initCount;

    private static final int[] keys = {6, 2, 25, 119, 30};
    private static final String[] strings;

    static  {
        title = decode(toCharBuffer(""));
        strings = new String[] {
            decode(toCharBuffer("")), decode(toCharBuffer("")),
            decode(toCharBuffer("")), decode(toCharBuffer(""))
        };
        // Runs during class initialization; if loadClass cannot find the class, its
        // NoClassDefFoundError makes the whole class fail to initialize.
        icon = new ImageIcon(
            (iconLoaderClass == null ? (iconLoaderClass = loadClass(decode(toCharBuffer("")))) : iconLoaderClass)
                .getClassLoader().getResource(title), ""
        );
    }

    public IPAccessPanel(EventContext context, DomainDescriptor domainDescriptor) {
        super(context, domainDescriptor.getName());

        // Rules must be found before the model is built, because the model is constructed from
        // them.
        rules = findRules(domainDescriptor);
        tableModel = new AccessRuleTableModel(this.context, rules);
        table = new JTable(tableModel);

        addAction = new ApplyAccessRulesAction(this.context, this);
        editAction = new RefreshAction2(this.context, this);
        copyAction = new LoadRulesAction(this.context, this);
        enableAction = new MoveUpAction(this.context, table, true);
        disableAction = new MoveDownAction(this.context, table, true);
        importAction = new AddIPAccessRuleAction(this.context, table);
        exportAction = new IpRuleEditAction(this.context, table);
        removeAction = new RemoveIpRuleAction(this.context, table);

        configureTable();
        initLayout();
        if (Event.counter != 0) {
            initCount++;
        }
    }

    /**
     * Returns the model's working rules, which can differ from the saved field until saveRules is
     * called.
     */
    public IPAccessRule[] getRules() {
        return tableModel.getRules();
    }

    public void setRules(IPAccessRule[] rules) {
        // Rejects null so that the field and the model always hold an array.
        Assert.notNull(rules);
        this.rules = rules;
        tableModel.setRules(rules);
    }

    /**
     * Makes the current table contents the snapshot that reloadModel later restores.
     */
    public void saveRules() {
        rules = tableModel.getRules();
    }

    public void reloadModel() {
        tableModel.setRules(rules);
    }

    /**
     * The popup offers only the add and edit actions; each item's font is set to plain.
     */
    public void showMenu(Component invoker, int x, int y) {

        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem item;
        
        popupMenu.add(item = new JMenuItem(addAction));
        item.setFont(item.getFont().deriveFont(Font.PLAIN));

        popupMenu.add(item = new JMenuItem(editAction));
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        
        popupMenu.show(invoker, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String toString() {
        return strings[0];
    }

    private void configureTable() {

        // Single selection means the row-based actions always act on one rule at a time.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.getTableHeader().setReorderingAllowed(false);
        // Columns 0 and 2 get a minimum and preferred width of 10, which leaves extra width to the
        // other columns.
        table.getColumnModel().getColumn(0).setMinWidth(10);
        table.getColumnModel().getColumn(0).setPreferredWidth(10);
        table.getColumnModel().getColumn(2).setMinWidth(10);
        table.getColumnModel().getColumn(2).setPreferredWidth(10);
        table.getSelectionModel().addListSelectionListener(new TableSelectionListener2(this));
    }

    private void initLayout() {

        // These four actions work on the selected row, so they start disabled because the new
        // table has nothing selected; the static getters below expose them.
        enableAction.setEnabled(false);
        disableAction.setEnabled(false);
        exportAction.setEnabled(false);
        removeAction.setEnabled(false);

        // The rule table goes into a tab named by toString, and the add/edit buttons go below the
        // tabs.
        tabs.addTab(toString(), createTablePanel());
        add(createAddButtonsPanel(), strings[2]);
    }

    private JComponent createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        // Both the scroll pane and the button row use BorderLayout constraints taken from strings.
        panel.add(new JScrollPane(table), strings[1]);
        panel.add(createButtonPanels(), strings[2]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createButtonPanels() {
        // The right group holds import, export and remove, and the left group holds copy, enable
        // and disable; they are joined in one horizontal panel anchored west.
        JPanel right = UITools.createButtonsPanel(new JButton[] {
            new JButton(importAction), new JButton(exportAction), new JButton(removeAction)
        }, 2);
        JPanel left = UITools.createButtonsPanel(new JButton[] {
            new JButton(copyAction), new JButton(enableAction), new JButton(disableAction)
        }, 0);
        JPanel main = UITools.createHorizontalPanel(new JComponent[] {left, right}, GridBagConstraints.WEST, false);
        // The 12-pixel top border separates the buttons from the table above.
        main.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return main;
    }

    private JPanel createAddButtonsPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[] {new JButton(addAction), new JButton(editAction)}, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private IPAccessRule[] findRules(DomainDescriptor domainDescriptor) {
        // Looks the service descriptor up by its class, loaded once and cached, and casts the
        // result.
        IPAccessServiceDescriptor descriptor = (IPAccessServiceDescriptor)
                domainDescriptor.findServiceDescriptor(
                    ipAccessServiceClass == null ? (ipAccessServiceClass = loadClass(strings[3])) : ipAccessServiceClass
        );
        // A missing service gives an empty array, so the model never receives null.
        return descriptor != null ? descriptor.getRules() : new IPAccessRule[0];
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError that keeps the cause, so
     * the method can be called from static initializers and field expressions.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Package-level accessors that hand the private table and actions to other classes.
     */
    static JTable getTable(IPAccessPanel panel) {
        return panel.table;
    }

    static Action getEnableAction(IPAccessPanel panel) {
        return panel.enableAction;
    }

    static Action getDisableAction(IPAccessPanel panel) {
        return panel.disableAction;
    }

    static Action getExportAction(IPAccessPanel panel) {
        return panel.exportAction;
    }

    static Action getRemoveAction(IPAccessPanel panel) {
        return panel.removeAction;
    }

    // Decodes an XOR-obfuscated string constant.
    private static char[] toCharBuffer(String s) {
        // A one-character input gets this extra XOR before decode applies the repeating five-value
        // key.
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 30;
        return chars;
    }

    private static String decode(char[] cs) {
        for (int i = 0, n = cs.length; i < n; ++i) {
            cs[i] ^= keys[i % 5];
        }
        return new String(cs).intern();
    }

}
