/*
 * Shows a domain's resource descriptors in a single-selection sortable table, with add, edit,
 * remove and refresh actions offered both as buttons and as a popup menu. The constructor builds
 * the actions around the shared table and model, lays out the table and buttons, then registers
 * the panel with the event context so handleValue can answer resource queries for this domain. The
 * table is filled from the domain's resource service descriptor, or left empty when the domain has
 * none. destroy must be called to undo the registration made in the constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.ResourceDescriptor;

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

public final class DomainResourcesPanel
    extends DescriptorPanel
    implements ValueEventHandler {

    private final ResourceTableModel resourceModel = new ResourceTableModel(context);
    private final JTable resourceTable = new JTable();
    /**
     * Field initializers run after the superclass constructor, so the inherited context is already
     * set when this action and the model are created.
     */
    private final Action refreshAction = new RunResourceAction(context, resourceTable, resourceModel);
    private final Action addAction;
    private final Action editAction;
    private final Action removeAction;

    /**
     * Built once per class from constant strings resolved at class load; a failed class lookup
     * surfaces as NoClassDefFoundError from loadClass.
     */
    private static final Icon icon = new ImageIcon(loadClass(
        decode(
            encode(""))).getResource(
        decode(
            encode(""))), "");

    /**
     * Order matters: the actions need the descriptor name, initTable must install the model before
     * initTabs places the table, and the descriptors are loaded only after the table and listeners
     * exist.
     */
    public DomainResourcesPanel(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());
        boolean flag = PanelFlags.enabled;
        addAction = new ResourceTransferAction(this.context, descriptor.getName(), resourceModel);
        editAction = new EditResourceAction(this.context, descriptor.getName(), resourceTable, resourceModel);
        removeAction = new ResourceDeleteAction(this.context, descriptor.getName(), resourceTable, resourceModel);
        initTable();
        initTabs();
        // The class looked up here must be the same one passed to unbind in destroy, or the
        // registration is never removed.
        this.context.bind(loadClass(strings[1]), this);
        resourceModel.setDescriptors(findResources(descriptor));
        // The flag is read before any setup runs, so the counter reflects its value at the start
        // of construction.
        if (flag) {
            Event.counter++;
        }
    }

    /**
     * Only answers events whose resource name equals this panel's name; for any other name the
     * event is left untouched for other handlers.
     */
    public void handleValue(ResourcesEvent event) {
        if (!event.getResourceName().equals(getName())) return;
        event.setResources(resourceModel.getDescriptors());
    }

    @Override
    public void showMenu(Component parent, int x, int y) {
        // A fresh popup is built on each call; its items wrap the same Action objects as the
        // buttons, so enabled state and labels stay in step with them.
        JPopupMenu menu = new JPopupMenu();
        JMenuItem addMenu = new JMenuItem(addAction);
        addMenu.setFont(addMenu.getFont().deriveFont(Font.PLAIN));
        menu.add(addMenu);
        JMenuItem editMenu = new JMenuItem(editAction);
        editMenu.setFont(editMenu.getFont().deriveFont(Font.PLAIN));
        menu.add(editMenu);
        JMenuItem removeMenu = new JMenuItem(removeAction);
        removeMenu.setFont(removeMenu.getFont().deriveFont(Font.PLAIN));
        menu.add(removeMenu);
        menu.addSeparator();
        JMenuItem refreshMenu = new JMenuItem(refreshAction);
        refreshMenu.setFont(refreshMenu.getFont().deriveFont(Font.PLAIN));
        menu.add(refreshMenu);
        menu.show(parent, x, y);
    }

    @Override
    public String getText() {
        // Returns the fixed label from toString, so every panel of this class shows the same text
        // regardless of domain.
        return toString();
    }

    @Override
    public Icon getIcon() {
        return icon;
    }

    @Override
    public void destroy() {
        context.unbind(loadClass(strings[1]), this);
    }

    public String toString() {
        return strings[3];
    }

    private void initTable() {
        resourceTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        resourceTable.setIntercellSpacing(new Dimension(0, 0));
        resourceTable.getTableHeader().setReorderingAllowed(false);
        // The table's model is the sorter wrapping resourceModel, not resourceModel itself.
        resourceTable.setModel(new TableSorter(resourceModel, resourceTable.getTableHeader()));
        // Narrowing columns 0 and 2 requires the model to expose at least three columns, otherwise
        // getColumn throws.
        resourceTable.getColumnModel().getColumn(0).setMinWidth(10);
        resourceTable.getColumnModel().getColumn(0).setPreferredWidth(10);
        resourceTable.getColumnModel().getColumn(2).setMinWidth(10);
        resourceTable.getColumnModel().getColumn(2).setPreferredWidth(10);
        resourceTable.getSelectionModel().addListSelectionListener(new RowSelectionListener(this));
    }

    private void initTabs() {
        // Only the add action starts enabled; refresh, edit and remove are disabled here and
        // depend on later state changes to be enabled.
        refreshAction.setEnabled(false);
        editAction.setEnabled(false);
        removeAction.setEnabled(false);
        tabs.addTab(toString(), createTablePanel());
        add(createButtonsPanel(), strings[4]);
    }

    private JComponent createTablePanel() {
        JPanel tablePanel = new JPanel(new BorderLayout(0, 12));
        tablePanel.add(new JScrollPane(resourceTable), strings[0]);
        tablePanel.setBorder(UITools.createRecommendedBorder());

        return tablePanel;
    }

    private JPanel createButtonsPanel() {
        // Add, edit and remove go in one button group and refresh in another, joined side by side
        // with a 12-pixel gap above.
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[]{new JButton(addAction), new JButton(editAction), new JButton(removeAction)}, 2);
        JPanel refreshPanel = UITools.createButtonsPanel(new JButton[]{new JButton(refreshAction)}, 0);
        JPanel bottomPanel = UITools.createHorizontalPanel(new JComponent[]{refreshPanel, buttonsPanel}, 17, false);
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return bottomPanel;
    }

    private ResourceDescriptor[] findResources(DomainDescriptor descriptor) {
        ResourceServiceDescriptor serviceDescriptor =
            (ResourceServiceDescriptor) descriptor.findServiceDescriptor(loadClass(strings[2]));
        // An absent resource service yields an empty array, so the model never receives null.
        return serviceDescriptor != null ? serviceDescriptor.getDescriptors() : new ResourceDescriptor[0];
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, keeping the
     * original exception as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * These package-level accessors expose the private table and actions to other classes in this
     * package without widening field visibility.
     */
    static JTable getTable(DomainResourcesPanel panel) {
        return panel.resourceTable;
    }

    static Action getRefreshAction(DomainResourcesPanel panel) {
        return panel.refreshAction;
    }

    static Action getEditAction(DomainResourcesPanel panel) {
        return panel.editAction;
    }

    static Action getRemoveAction(DomainResourcesPanel panel) {
        return panel.removeAction;
    }

    /**
     * Resolved once during class initialization; callers depend on each entry's index, so entries
     * must not be reordered.
     */
    private static final String[] strings = {
        decode(
            encode("")),
        decode(
            encode("")),
        decode(
            encode("")),
        decode(
            encode("")),
        decode(
            encode(""))};
    /**
     * Only a one-character input is altered here, by a single fixed XOR; longer input passes
     * through as a new char array that decode then changes in place.
     */
    private static char[] encode(String s){char[] oa = s.toCharArray();if(oa.length==1){oa[0]^=0x63;}return oa;}
    // XORs each character with a five-key cycle to restore the string constant
    private static String decode(char[] oa){for(int i=0,oal=oa.length;i<oal;i++){oa[i]^=(i%5)==0?0x38:(i%5)==1?0x50:(i%5)==2?0x4d:(i%5)==3?0x38:0x63;}return new String(oa).intern();}
}
