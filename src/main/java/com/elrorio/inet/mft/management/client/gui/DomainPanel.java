/*
 * Builds the editor panel for one domain: a tab with a table of its FTP, SFTP, HTTP and WebDAV
 * services, plus one tab for each of four configuration panels fed from the domain's
 * configurations. The constructor loads descriptor and handler classes by name, caching each in a
 * static Class field, and binds this panel to the event context under two handler classes; destroy
 * unbinds under the same two classes. The bound handlers answer name lookups in handle and refuse
 * duplicate services in checkAccess. load and save swap service snapshots between the services
 * field and the table model.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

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

public final class DomainPanel extends DescriptorPanel implements FileDescriptorHandler, ServiceAccessHandler {
    private static final String iconPath;
    private static final Icon icon;
    /**
     * Service snapshot traded with the table model: filled from the domain at construction and
     * from the model in load, and written back into the model in save.
     */
    private ServiceDescriptor[] services;
    private final FtpConfigurationPanel firstConfigPanel;
    private final SftpConfigurationPanel secondConfigPanel;
    private final ConfigurationEditorPanel thirdConfigPanel;
    private final WebDavConfigurationPanel fourthConfigPanel;
    private final ServiceTableModel serviceTableModel;
    private final JTable table;
    private final Action firstMenuAction;
    private final Action secondMenuAction;
    private final Action firstToolbarAction;
    private final Action secondToolbarAction;
    private final Action thirdToolbarAction;
    /**
     * Lazily filled caches for classes loaded by name, shared across all instances; each use site
     * loads the class only while its field is still null.
     */
    static Class resourceClass = null;
    static Class ftpDescriptorClass = null;
    static Class sftpDescriptorClass = null;
    static Class httpDescriptorClass = null;
    static Class webDavDescriptorClass = null;
    static Class firstBindClass = null;
    static Class secondBindClass = null;

    public DomainPanel(EventContext eventContext, DomainDescriptor descriptor) throws Throwable {
        super(eventContext, descriptor.getName());
        // Only services whose descriptors match one of these four classes are shown in the table.
        this.services = descriptor.findServiceDescriptors(new Class[] {
            ftpDescriptorClass == null ? (ftpDescriptorClass = loadClass(strings[9])) : ftpDescriptorClass,
            sftpDescriptorClass == null ? (sftpDescriptorClass = loadClass(strings[8])) : sftpDescriptorClass,
            httpDescriptorClass == null ? (httpDescriptorClass = loadClass(strings[7])) : httpDescriptorClass,
            webDavDescriptorClass == null ? (webDavDescriptorClass = loadClass(strings[6])) : webDavDescriptorClass
        });
        Configuration[] configurationArray = descriptor.getConfigurations();
        this.firstConfigPanel = new FtpConfigurationPanel(this.context, configurationArray);
        this.secondConfigPanel = new SftpConfigurationPanel(this.context, configurationArray);
        this.thirdConfigPanel = new ConfigurationEditorPanel(this.context, configurationArray);
        this.fourthConfigPanel = new WebDavConfigurationPanel(this.context, configurationArray);
        this.serviceTableModel = new ServiceTableModel(this.context, this.services);
        this.table = new JTable(this.serviceTableModel);
        this.firstToolbarAction = new RemoveServiceAction(this.context, this.table);
        this.secondToolbarAction = new EditServiceAction(this.context, this.table);
        // Edit and delete start disabled and are expected to be turned on by the selection
        // listener added in configureTable once a row is selected.
        this.secondToolbarAction.setEnabled(false);
        this.thirdToolbarAction = new ServiceDeleteAction(this.context, this.table);
        this.thirdToolbarAction.setEnabled(false);
        this.firstMenuAction = new ApplyConfigurationAction(this.context, this);
        this.secondMenuAction = new ControllerAction(this.context, this);
        configureTable();
        layoutTabs();
        // Bound after the table and tabs are built, so events can reach the panel only once it is
        // fully constructed.
        this.context.bind(firstBindClass == null ? (firstBindClass = loadClass(strings[3])) : firstBindClass, this);
        this.context.bind(secondBindClass == null ? (secondBindClass = loadClass(strings[2])) : secondBindClass, this);
    }

    /**
     * Scans the service rows in order and sets the event's result to this panel's name at the
     * first row that supports the key; when no row matches, the result is left untouched.
     */
    public void handle(StringValueEvent stringValueEvent) {
        ServiceInfo[] serviceInfoArray = this.serviceTableModel.getRows();
        for (int i = 0; i < serviceInfoArray.length; i++) {
            if (serviceInfoArray[i].isSupported(stringValueEvent.getKey())) {
                stringValueEvent.setResult(getName());
                return;
            }
        }
    }

    /**
     * Denies the request with a PermissionException when its service would duplicate one already
     * in this domain. FTP and SFTP descriptors are denied when the model already has an entry with
     * the same host and port. HTTP descriptors are compared by descriptor, and only for requests
     * raised from this panel's own table. Each check returns after denying, so setDenied is called
     * at most once.
     */
    public void checkAccess(ServiceDescriptorRequest serviceDescriptorRequest) {
        ServiceDescriptor descriptor = serviceDescriptorRequest.getDescriptor();
        if ((descriptor instanceof FtpServiceDescriptor) && this.serviceTableModel.matchesEntry(((FtpServiceDescriptor) descriptor).getHost(), ((FtpServiceDescriptor) descriptor).getPort())) {
            serviceDescriptorRequest.setDenied(new PermissionException(strings[1]));
            return;
        }
        if ((descriptor instanceof SftpServiceDescriptor) && this.serviceTableModel.matchesEntry(((SftpServiceDescriptor) descriptor).getHost(), ((SftpServiceDescriptor) descriptor).getPort())) {
            serviceDescriptorRequest.setDenied(new PermissionException(strings[1]));
            return;
        }
        if ((descriptor instanceof HttpServiceDescriptor) && this.table == serviceDescriptorRequest.getComponent() && this.serviceTableModel.containsDescriptor(descriptor)) {
            serviceDescriptorRequest.setDenied(new PermissionException(strings[1]));
        }
    }

    public ServiceDescriptor[] getServiceDescriptors() {
        return this.serviceTableModel.getDescriptors();
    }

    /**
     * One configuration per panel, always in the order FTP, SFTP, editor, WebDAV.
     */
    public Configuration[] getConfigurations() {
        return new Configuration [] {
                this.firstConfigPanel.getConfiguration(),
                this.secondConfigPanel.buildConfiguration(),
                this.thirdConfigPanel.buildConfiguration(),
                this.fourthConfigPanel.getConfiguration()
        };
    }

    /**
     * Snapshots the model's current descriptors into services, then calls one refresh method on
     * each configuration panel.
     */
    public void load() {
        this.services = this.serviceTableModel.getDescriptors();
        this.firstConfigPanel.reset();
        this.secondConfigPanel.updateConfiguration();
        this.thirdConfigPanel.reloadConfiguration();
        this.fourthConfigPanel.saveConfiguration();
    }

    /**
     * Writes the snapshot held in services back into the table model, then has each configuration
     * panel refresh its fields.
     */
    public void save() {
        this.serviceTableModel.setDescriptors(this.services);
        this.firstConfigPanel.loadFields();
        this.secondConfigPanel.populateFields();
        this.thirdConfigPanel.updateFields();
        this.fourthConfigPanel.populateFields();
    }

    /**
     * Combines the checks of the FTP and SFTP panels; the && short-circuit skips the SFTP check
     * once the FTP check fails.
     */
    public boolean hasValidConfigurations() {
        return this.firstConfigPanel.validateFields() && this.secondConfigPanel.validateInput();
    }

    @Override
    public void showMenu(Component component, int i, int i2) {
        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem(this.firstMenuAction);
        // deriveFont(0) gives the item a plain, non-bold copy of its current font.
        menuItem.setFont(menuItem.getFont().deriveFont(0));
        popupMenu.add(menuItem);
        JMenuItem menuItem2 = new JMenuItem(this.secondMenuAction);
        menuItem2.setFont(menuItem2.getFont().deriveFont(0));
        popupMenu.add(menuItem2);
        popupMenu.show(component, i, i2);
    }

    @Override
    public String getText() {
        return toString();
    }

    @Override
    public Icon getIcon() {
        return icon;
    }

    @Override
    public void destroy() {
        // Must name the same two classes as the bind calls in the constructor, or the context
        // keeps a reference to this panel.
        this.context.unbind(firstBindClass == null ? (firstBindClass = loadClass(strings[3])) : firstBindClass, this);
        this.context.unbind(secondBindClass == null ? (secondBindClass = loadClass(strings[2])) : secondBindClass, this);
        super.destroy();
    }

    /**
     * Also used as the title of the services tab in layoutTabs.
     */
    public String toString() {
        return strings[0];
    }

    private void configureTable() {
        // Mode 0 is ListSelectionModel.SINGLE_SELECTION, so at most one service row can be
        // selected at a time.
        this.table.getSelectionModel().setSelectionMode(0);
        this.table.setIntercellSpacing(new Dimension(0, 0));
        this.table.getTableHeader().setReorderingAllowed(false);
        // Column widths are set by index, so the model must expose at least two columns.
        this.table.getColumnModel().getColumn(0).setMinWidth(10);
        this.table.getColumnModel().getColumn(0).setPreferredWidth(10);
        this.table.getColumnModel().getColumn(1).setMinWidth(50);
        this.table.getColumnModel().getColumn(1).setPreferredWidth(50);
        this.table.getSelectionModel().addListSelectionListener(new AccountSelectionListener(this));
    }

    private void layoutTabs() {
        this.tabs.addTab(toString(), createTablePanel());
        this.tabs.addTab(this.firstConfigPanel.toString(), this.firstConfigPanel);
        this.tabs.addTab(this.secondConfigPanel.toString(), this.secondConfigPanel);
        this.tabs.addTab(this.thirdConfigPanel.toString(), this.thirdConfigPanel);
        this.tabs.addTab(this.fourthConfigPanel.toString(), this.fourthConfigPanel);
        // The action buttons are added to this panel itself, outside the tabs, using a layout
        // constraint from the strings table.
        add(createMenuButtonsPanel(), strings[4]);
    }

    private JComponent createTablePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        // The table and its buttons use BorderLayout constraints taken from the strings table.
        panel.add(new JScrollPane(this.table), strings[5]);
        panel.add(createTableButtonsPanel(), strings[4]);
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    private JPanel createTableButtonsPanel() {
        JButton[] buttonArray = {
            new JButton(this.firstToolbarAction), new JButton(this.secondToolbarAction), new JButton(this.thirdToolbarAction)
        };
        // Remove, edit and delete buttons sit in one row, in that order.
        JPanel panel = UITools.createButtonsPanel(buttonArray, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    private JPanel createMenuButtonsPanel() {
        JButton[] buttonArray = {new JButton(this.firstMenuAction), new JButton(this.secondMenuAction)};
        JPanel panel = UITools.createButtonsPanel(buttonArray, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * Resolves a class by name and rethrows ClassNotFoundException as NoClassDefFoundError with
     * the original exception as its cause, so callers need not catch a checked exception.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Static accessors that expose private fields to other classes in this package.
     */
    static JTable getTable(DomainPanel panel) {
        return panel.table;
    }

    static Action getEditAction(DomainPanel panel) {
        return panel.secondToolbarAction;
    }

    static Action getDeleteAction(DomainPanel panel) {
        return panel.thirdToolbarAction;
    }

    /**
     * Rebuilds a constant by XORing each character, in place, with one of five key characters
     * chosen by its index modulo 5. The result is interned.
     */
    private static String decodeString(char[] input) {
        char[] chars = input;
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = '\t';
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * A one-character literal is first XORed with the position-4 key before decodeString applies
     * its position-0 key.
     */
    private static char[] toXorChars(String in) {
        char[] inChars = in.toCharArray();
        if (inChars.length == 1) {
            inChars[0] = (char) (inChars[0] ^ '\t');
        }
        return inChars;
    }

    static {
        // Static initialization runs in textual order: the Class caches declared above are already
        // null here, and strings must be filled before the icon is built below.
        iconPath = decodeString(toXorChars(""));
        String[] strArr = new String[10];
        strArr[0] = decodeString(toXorChars(""));
        strArr[1] = decodeString(toXorChars(""));
        strArr[2] = decodeString(toXorChars(""));
        strArr[3] = decodeString(toXorChars(""));
        strArr[4] = decodeString(toXorChars(""));
        strArr[5] = decodeString(toXorChars(""));
        strArr[6] = decodeString(toXorChars(""));
        strArr[7] = decodeString(toXorChars(""));
        strArr[8] = decodeString(toXorChars(""));
        strArr[9] = decodeString(toXorChars(""));
        // Assigning strings before its declaration further down is legal, and that declaration has
        // no initializer, so the value set here is kept.
        strings = strArr;
        // The icon is loaded through getResource of a class resolved by name and cached in
        // resourceClass.
        icon = new ImageIcon((resourceClass == null
                ? (resourceClass = loadClass(decodeString(toXorChars(""))))
                : resourceClass).getResource(iconPath), "");
    }

    private static final String[] strings;
}
