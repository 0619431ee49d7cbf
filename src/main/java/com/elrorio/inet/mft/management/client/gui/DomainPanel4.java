/*
 * Shows one domain's service in a ServiceTypePanel, with two action buttons and a matching popup
 * menu. The panel registers itself in the event context for as long as it lives. The constructor
 * finds the first matching service descriptor, dispatches a DescriptorEvent whose handlers become
 * the editors, adds the tab and buttons, loads the descriptor into the editors, and finally binds
 * itself. destroy undoes the binding. The descriptor field holds the last saved state:
 * saveDescriptor copies the editor into it, reloadDescriptor pushes it back, and checkAccess
 * denies other components a request for the same descriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.StringResource;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public final class DomainPanel4
    extends DescriptorPanel
    implements ServiceAccessHandler
{
    /**
     * These class references are looked up by name on first use through loadClass and cached in
     * these fields. Each later use finds them non-null and skips the lookup.
     */
    static Class iconLoaderClass;
    static Class<?> loaderClass;
    static Class<?> bindingClass;
    static Class<?> serviceDescriptorClass;
    static Class<?> managedServiceClass;

    private static final String nameKey = decode(unmask(""));
    private static final String titleKey = decode(unmask(""));
    private static final String iconPathKey = decode(unmask(""));

    private static final String[] strings =
        new String[] { decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")) };

    /**
     * Built during static initialization, after iconPathKey, which is declared above and therefore
     * already set. The class loader of the looked-up class resolves the icon resource.
     */
    private static final Icon domainIcon = new ImageIcon(
        ((iconLoaderClass == null) ? (iconLoaderClass = loadClass(decode(unmask("")))) : iconLoaderClass)
            .getClassLoader().getResource(iconPathKey), "");

    /**
     * Null when the domain has no service of either type in findServiceDescriptor; getDescriptor
     * then returns null and checkAccess denies nothing.
     */
    private ServiceDescriptor descriptor;
    private final ServiceTypePanel servicePanel;
    private final Action startAction;
    private final Action stopAction;

    public DomainPanel4(EventContext context,
        DomainDescriptor domainDescriptor)
    {
        super(context, domainDescriptor.getName());
        descriptor = findServiceDescriptor(domainDescriptor);
        
        // Dispatching this event gathers the handlers that are passed below as the service
        // editors.
        DescriptorEvent e1 = new DescriptorEvent(
                        this.context,
                        domainDescriptor.getName(),
                        loaderClass == null ? (
                                        loaderClass = loadClass(strings[1])
                                        ) : loaderClass);
        
        
        // The true flag leaves the type selector enabled.
        servicePanel =
                new ServiceTypePanel(
                        strings[3],
                        new StringResource(
                                this.context,
                                nameKey)
                                .toString(),
                        new StringResource(
                                this.context,
                                titleKey)
                                .toString(),
                        e1
                                .dispatch()
                                .getHandlers(),
                        true);

        servicePanel.applyBorder();
        // Both actions are shared by the buttons and the popup items, so both sides reflect the
        // same action state.
        startAction = new ServiceSaveAction(this.context, this);
        stopAction = new DelegatingAction2(this.context, this);

        tabs.addTab(servicePanel.toString(), servicePanel);
        add(createButtonPanel(), strings[2]);
        // Loads the descriptor only after the tab and buttons exist. Binding comes last, once the
        // panel is fully built.
        servicePanel.setService(descriptor);
        this.context.bind((bindingClass == null)
                ? (bindingClass = loadClass(strings[0])) : bindingClass, this);
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Returns null when the editor fails validation. Otherwise it returns the editor's service
     * without storing it, unlike saveDescriptor.
     */
    public ServiceDescriptor getSelectedDescriptor() {
        return servicePanel.isCorrect() ? servicePanel.getService() : null;
    }

    public void saveDescriptor() {
        descriptor = servicePanel.getService();
    }

    public void reloadDescriptor() {
        servicePanel.setService(descriptor);
    }

    /**
     * Denies only when this panel has a descriptor, the request comes from a different component,
     * and it asks for an equal descriptor. This keeps the same service out of two panels at once.
     */
    public void checkAccess(ServiceDescriptorRequest request) {
        if (descriptor != null && (this != request.getComponent())
            && descriptor.equals(request.getDescriptor()))
        {
            request.setDenied(new PermissionException(""));
        }
    }

    /**
     * A new menu is built on each call, with items in plain font, and shown at the given point of
     * the component.
     */
    public void showMenu(Component component, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem startItem = new JMenuItem(startAction);
        startItem.setFont(startItem.getFont()
                .deriveFont(Font.PLAIN));
        menu.add(startItem);
        JMenuItem stopItem = new JMenuItem(stopAction);
        stopItem.setFont(stopItem.getFont()
                .deriveFont(Font.PLAIN));
        menu.add(stopItem);
        menu.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return domainIcon;
    }

    public String toString() {
        return servicePanel.toString();
    }

    public void destroy() {
        // Must unbind with the same class used for binding in the constructor, before the
        // superclass tears down.
        context.unbind((bindingClass == null)
                       ? (bindingClass = loadClass(strings[0])) : bindingClass, this);
        super.destroy();
    }

    private JPanel createButtonPanel() {
        
        JPanel buttonPanel = 
                        UITools.createButtonsPanel(
                        new JButton[] {new JButton(startAction),
                                new JButton(stopAction)}, 2);
        // Adds a 12-pixel gap above the buttons only.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonPanel;
    }

    /**
     * Asks the domain for services of two types and takes the first result, or null when there is
     * none.
     */
    private ServiceDescriptor findServiceDescriptor(
            DomainDescriptor domainDescriptor)
    {
        Class[] serviceTypes = new Class[] {(serviceDescriptorClass == null)
                                 ? (serviceDescriptorClass = loadClass(strings[4]))
                                 : serviceDescriptorClass,
            
          (managedServiceClass == null)
          ? (managedServiceClass = loadClass(strings[5])) : managedServiceClass};
        
        ServiceDescriptor[] found = domainDescriptor.findServiceDescriptors(serviceTypes);
        ServiceDescriptor[] serviceDescriptors = found;
        return serviceDescriptors.length > 0 ? serviceDescriptors[0] : null;
    }
    
    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError, keeping it as
     * the cause, so static initializers and constructors can call this without a throws clause.
     */
    static Class  loadClass(String str)
    {
        Class<?> clazz = null;
        try
        {
            clazz = Class.forName(str);
        }
        catch (ClassNotFoundException e1)
        {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e1);
        }
        return clazz;
    }

    /**
     * Changes a single-character string by XOR with a constant; any other length is returned
     * unchanged.
     */
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xf;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by position modulo 5, then interns the
     * string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static int eventCounter;
}
