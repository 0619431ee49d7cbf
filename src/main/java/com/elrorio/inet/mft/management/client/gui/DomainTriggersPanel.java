/*
 * Shows a domain's triggers in a table, together with a toolbar, a button row and a history tab.
 * The constructor reads the triggers from the domain's event service descriptor, wraps them in a
 * TriggerTableModel and creates the actions bound to the table. configureTable and buildTabs then
 * lay out the UI. The triggers field is a snapshot held apart from the model: refreshTriggers
 * copies the model into it and saveTriggers writes it back. Static getters give package code
 * access to the table and to the three actions that start disabled.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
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

public final class DomainTriggersPanel extends DescriptorPanel
{
    private static final String[] strings;
    private static final Icon icon;
    private static final String iconPath;
    /**
     * Snapshot array, separate from the model. It changes only through refreshTriggers, and
     * saveTriggers pushes it back into the model.
     */
    private Trigger[] triggers;
    private final TriggerTableModel model;
    private final JTable table;
    private final Action addAction;
    private final Action editAction;
    private final Action testAction;
    private final Action deleteAction;
    private final Action activateAction;
    private final Action moveUpAction;
    private final Action moveDownAction;
    private final Action refreshAction;
    private final ClassTablePanel historyPanel;

    /**
     * Class objects resolved through classFor on first use and then cached. _class supplies the
     * class loader for the icon lookup, and class2 is the service type searched for in
     * findTriggers.
     */
    static Class _class;
    static Class class2;

    static
    {
        strings = new String[]{
                /*  0 */ xorDecode(toXorChars("")),
                /*  1 */ xorDecode(toXorChars("")),
                /*  2 */ xorDecode(toXorChars("")),
                /*  3 */ xorDecode(toXorChars("")),
        };
        // Must be set before the icon line that follows, because the icon is loaded from this
        // resource path.
        iconPath = xorDecode(toXorChars(""));
        // The resource is located through the class loader of the class named by the decoded
        // string; that class is resolved once and cached in _class.
        icon = new ImageIcon((_class == null ? _class = classFor(xorDecode(toXorChars(""))) : _class).getClassLoader().getResource(iconPath), "");

    }

    public DomainTriggersPanel(EventContext contextA, DomainDescriptor domain)
    {
        super(contextA, domain.getName());

        // Runs before the model is created, because the model is built from this array.
        triggers = findTriggers(domain);
        model = new TriggerTableModel(context, this.triggers);
        table = new JTable(model);

        addAction = new EventServiceAction(context, this);
        editAction = new ShutdownAction(context, this);
        testAction = new MoveUpAction(context, table, true);
        deleteAction = new MoveDownAction(context, table, true);
        activateAction = new TriggerAction(context, table);
        moveUpAction = new CopyTriggerAction(context, table);
        // moveUpAction, moveDownAction and refreshAction start disabled. Each appears in the
        // button row and is exposed through a static getter below.
        moveUpAction.setEnabled(false);

        moveDownAction = new EditTriggerAction(context, table);
        moveDownAction.setEnabled(false);

        refreshAction = new DeleteTriggerAction(context, table);
        refreshAction.setEnabled(false);

        historyPanel = new ClassTablePanel(context);

        // Both steps use the table and every action, so they run only after all fields are
        // assigned.
        configureTable();
        buildTabs();
    }


    public Trigger[] getTriggers()
    {
        // Returns the model's current array, not the triggers snapshot field.
        return model.getTriggers();
    }


    public void refreshTriggers()
    {
        this.triggers = model.getTriggers();
    }


    public void saveTriggers()
    {
        model.setTriggers(this.triggers);
    }


    public void showMenu(Component componentA, int xA, int yA)
    {
        // A fresh popup is built on each call, holding the add and edit actions in plain font and
        // shown at xA, yA relative to componentA.
        JPopupMenu menuA = new JPopupMenu();

        {
            JMenuItem itemA = new JMenuItem(addAction);

            itemA.setFont(itemA.getFont().deriveFont(Font.PLAIN));
            menuA.add(itemA);
        }
        {
            JMenuItem itemA = new JMenuItem(editAction);

            itemA.setFont(itemA.getFont().deriveFont(Font.PLAIN));
            menuA.add(itemA);
        }

        menuA.show(componentA, xA, yA);
    }


    public String getText()
    {
        return toString();
    }


    public Icon getIcon()
    {
        return icon;
    }


    public String toString()
    {
        // The same text serves as getText and as the title of the first tab.
        return strings[3];
    }


    private void configureTable()
    {
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        // Columns 1 and 3 get custom renderers, so the model must supply at least four columns or
        // getColumn throws.
        table.getColumnModel().getColumn(1).setCellRenderer(new TitledPanel());
        table.getColumnModel().getColumn(3).setCellRenderer(new DefaultDialogPanel());
        // The listener receives the whole panel rather than the table.
        table.getSelectionModel().addListSelectionListener(new TableSelectionEnabler(this));
    }


    private Trigger[] findTriggers(DomainDescriptor domainA)
    {
        // Finds the service descriptor whose type is the class named by strings[0]. If the domain
        // has none, an empty array is returned instead of null.
        EventServiceDescriptor eventServiceA = (EventServiceDescriptor) domainA.findServiceDescriptor(class2 == null ? class2 = classFor(strings[0]) : class2);

        return eventServiceA != null ? eventServiceA.getTriggers() : new Trigger[0];
    }


    private void buildTabs()
    {
        // The first tab holds the trigger table and the second holds the history panel. The
        // toolbar is added to this panel under the layout constraint strings[1].
        tabs.addTab(toString(), createTablePanel());
        tabs.addTab(historyPanel.toString(), historyPanel);

        add(createToolbar(), strings[1]);
    }


    private JComponent createTablePanel()
    {
        JPanel panelA = new JPanel(new BorderLayout());

        // The table is wrapped in a scroll pane, and the button row sits under the same strings[1]
        // constraint that buildTabs uses for the toolbar.
        panelA.add(new JScrollPane(table), strings[2]);
        panelA.add(createButtonsPanel(), strings[1]);
        panelA.setBorder(UITools.createRecommendedBorder());

        return panelA;
    }


    private JPanel createButtonsPanel()
    {
        JPanel panelE = UITools.createButtonsPanel(new JButton[]{new JButton(activateAction),
                new JButton(moveUpAction), new JButton(moveDownAction),
                new JButton(refreshAction)}, 2);

        JPanel panelC = UITools.createButtonsPanel(new JButton[]{new JButton(testAction),
                new JButton(deleteAction)}, 0);

        // panelC, with two buttons, is placed before panelE, with four, in the horizontal row.
        JPanel panelA = UITools.createHorizontalPanel(new JComponent[]{panelC, panelE}, 17, false);

        // The empty border adds 12 pixels of space on the top edge only.
        panelA.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

        return panelA;
    }


    private JPanel createToolbar()
    {
        JPanel panelA = UITools.createButtonsPanel(new JButton[]{new JButton(addAction), new JButton(editAction)}, 2);

        panelA.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

        return panelA;
    }


    /**
     * Converts a ClassNotFoundException into a NoClassDefFoundError that carries it as the cause,
     * so callers such as static initializers need no checked-exception handling.
     */
    static Class classFor(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Static getters that expose private fields of a given panel to classes in the same package.
     */
    static JTable getTable(DomainTriggersPanel panel)
    {
        return panel.table;
    }

    static Action getMoveUpAction(DomainTriggersPanel panel)
    {
        return panel.moveUpAction;
    }

    static Action getMoveDownAction(DomainTriggersPanel panel)
    {
        return panel.moveDownAction;
    }

    static Action getRefreshAction(DomainTriggersPanel panel)
    {
        return panel.refreshAction;
    }

    private static char[] toXorChars(String value)
    {
        char[] chars = value.toCharArray();

        // Only a one-char input gets an extra XOR with a fixed key before decoding.
        if (chars.length == 1)
        chars[0] = (char) (117 ^ chars[0]);

        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        // XORs each char with one of five keys picked by index modulo 5, then interns the result.
        for (int i = 0, length = chars.length; i < length; i++)
        chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 47 : i % 5 == 1 ? 24 : i % 5 == 2 ? 20 : i % 5 == 3 ? 82 : 117));

        return new String(chars).intern();
    }
}
