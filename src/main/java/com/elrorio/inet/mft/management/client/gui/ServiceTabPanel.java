/*
 * Tab that edits the service of one domain. It picks the first service descriptor matching six
 * service classes loaded by name, shows it in a ServiceTypePanel tab, and offers two actions both
 * as buttons and in a popup menu. The service field holds the last accepted state:
 * updateFromEditor copies the editor into it, and refreshEditor copies it back, which discards
 * edits made since then. Class objects are loaded lazily into static fields on first use and
 * reused afterwards.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.StringResource;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class ServiceTabPanel extends DescriptorPanel {

    private static final Icon icon;

    private static final String[] stringTable;
    private static final String titleText;
    private static final String panelText;
    /**
     * Each Class field stays null until the first lookup that needs it, and then caches the result
     * of loadClass.
     */
    static Class editorPanelClass;
    static Class firstServiceClass;
    static Class secondServiceClass;
    static Class thirdServiceClass;
    static Class fourthServiceClass;
    static Class fifthServiceClass;
    static Class sixthServiceClass;
    public static int eventCounter;
    private ServiceDescriptor service;
    private final ServiceTypePanel serviceEditor;
    private final Action addAction;
    private final Action removeAction;
    static Class iconOwnerClass;

    public ServiceTabPanel(EventContext context, DomainDescriptor domain) {
        super(context, domain.getName());
        int counter = eventCounter;
        this.service = this.findService(domain);
        // The editor receives the handlers collected by dispatching a DescriptorEvent that carries
        // this domain's name and the editor panel class.
        this.serviceEditor = new ServiceTypePanel(stringTable[2], new StringResource(this.context, titleText).toString(), new StringResource(this.context, panelText).toString(), new DescriptorEvent(this.context, domain.getName(), editorPanelClass == null ? (editorPanelClass = loadClass(stringTable[0])) : editorPanelClass).dispatch().getHandlers(), true);
        this.serviceEditor.applyBorder();
        this.addAction = new ServiceSubmitAction(this.context, this);
        this.removeAction = new RefreshAction3(this.context, this);
        this.tabs.addTab(this.serviceEditor.toString(), this.serviceEditor);
        this.add(this.createButtonPanel(), stringTable[1]);
        // The service passed here is null when the domain has no descriptor of the listed classes.
        this.serviceEditor.setService(this.service);
        if (counter != 0) {
            int handled = Event.handledCount;
            ++handled;
            Event.handledCount = handled;
        }

    }

    /**
     * Returns null when the editor's input fails its check, so callers must treat null as invalid
     * input rather than as a missing service.
     */
    public ServiceDescriptor getService() {
        return this.serviceEditor.isCorrect() ? this.serviceEditor.getService() : null;
    }

    public void updateFromEditor() {
        this.service = this.serviceEditor.getService();
    }

    public void refreshEditor() {
        this.serviceEditor.setService(this.service);
    }

    /**
     * A new popup is built on each call. Its items reuse the same Action instances as the buttons,
     * so their enabled state and text stay in step.
     */
    public void showMenu(Component component, int x, int y) {
        int counter = eventCounter;
        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem addMenuItem = new JMenuItem(this.addAction);
        // Style 0 is Font.PLAIN, which drops any bold or italic from the default menu font.
        addMenuItem.setFont(addMenuItem.getFont().deriveFont(0));
        popupMenu.add(addMenuItem);
        JMenuItem refreshMenuItem = new JMenuItem(this.removeAction);
        refreshMenuItem.setFont(refreshMenuItem.getFont().deriveFont(0));
        popupMenu.add(refreshMenuItem);
        popupMenu.show(component, x, y);
        if (Event.handledCount != 0) {
            ++counter;
            eventCounter = counter;
        }

    }

    public String getText() {
        return this.toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public void destroy() {
        // The editor is reloaded before the superclass teardown runs.
        this.serviceEditor.reload();
        super.destroy();
    }

    public String toString() {
        return this.serviceEditor.toString();
    }

    private JPanel createButtonPanel() {
        JButton addButton = new JButton(this.addAction);
        JButton refreshButton = new JButton(this.removeAction);
        JPanel buttonPanel = UITools.createButtonsPanel(new JButton[]{addButton, refreshButton}, 2);
        // 12 pixels of empty space above the buttons separate them from the tabs.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonPanel;
    }

    private ServiceDescriptor findService(DomainDescriptor domain) {
        // Returns the first element of the array that findServiceDescriptors gives for these six
        // classes, or null when that array is empty.
        ServiceDescriptor[] services = domain.findServiceDescriptors(new Class[]{firstServiceClass == null ? (firstServiceClass = loadClass(stringTable[8])) : firstServiceClass, secondServiceClass == null ? (secondServiceClass = loadClass(stringTable[7])) : secondServiceClass, thirdServiceClass == null ? (thirdServiceClass = loadClass(stringTable[6])) : thirdServiceClass, fourthServiceClass == null ? (fourthServiceClass = loadClass(stringTable[5])) : fourthServiceClass, fifthServiceClass == null ? (fifthServiceClass = loadClass(stringTable[3])) : fifthServiceClass, sixthServiceClass == null ? (sixthServiceClass = loadClass(stringTable[4])) : sixthServiceClass});
        return services.length > 0 ? services[0] : null;
    }

    static Class loadClass(String className) {
        try {
            // ClassNotFoundException is checked, so it is wrapped as the cause of an unchecked
            // NoClassDefFoundError. This lets the lazy lookups run inside expressions and in the
            // static initializer.
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(ex);
        }
    }

    /**
     * Only a single-character string gets an extra XOR with 85 before decodeString.
     */
    private static char[] toXorChars(String str) {
        char[] charArray = str.toCharArray();
        if (charArray.length == 1) {
            charArray[0] = (char)(charArray[0] ^ 85);
        }

        return charArray;
    }

    // Decodes a string by XOR-ing each char with a key that cycles every five positions.
    private static String decodeString(char[] inputChars) {
        for (int i = 0, strLen = inputChars.length; strLen > i; ++i) {
            char currentChar = inputChars[i];
            // Example: position 6 gives 6 % 5 = 1 and uses key 87.
            char xorKey = switch (i % 5) {

                case 0 -> 78;

                case 1 -> 87;

                case 2 -> 13;

                case 3 -> 119;

                default -> 85;

            };
            inputChars[i] = (char)(currentChar ^ xorKey);
        }

        return new String(inputChars).intern();
    }

    static {
        // titleText and panelText are resolved through StringResource for the editor. Index 0
        // names the editor panel class, index 1 is the button panel's layout constraint, and
        // indexes 3 to 8 name the service classes.
        String[] stringArray = new String[9];
        titleText = decodeString(toXorChars(""));
        panelText = decodeString(toXorChars(""));
        stringArray[0] = decodeString(toXorChars(""));
        stringArray[1] = decodeString(toXorChars(""));
        stringArray[2] = decodeString(toXorChars(""));
        stringArray[3] = decodeString(toXorChars(""));
        stringArray[4] = decodeString(toXorChars(""));
        stringArray[5] = decodeString(toXorChars(""));
        stringArray[6] = decodeString(toXorChars(""));
        stringArray[7] = decodeString(toXorChars(""));
        stringArray[8] = decodeString(toXorChars(""));
        stringTable = stringArray;
        // The icon image is loaded as a resource relative to a class looked up by name, and that
        // class is also cached in iconOwnerClass.
        icon = new ImageIcon((iconOwnerClass == null ? (iconOwnerClass = loadClass(decodeString(toXorChars("")))) : iconOwnerClass).getResource(decodeString(toXorChars(""))), "");
    }
}
