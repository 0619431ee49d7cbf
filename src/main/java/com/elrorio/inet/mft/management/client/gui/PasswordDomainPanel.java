/*
 * Panel for a domain's password policy. The constructor finds the domain's
 * PasswordServiceDescriptor, or makes a new one, and shows it in a PasswordPolicyPanel tab. Two
 * actions appear both as buttons and as popup items. The panel then binds itself in the
 * EventContext under a class loaded by name, and destroy removes that binding. While it is bound,
 * handle checks every AuthenticationEvent for this domain against the policy and records a failure
 * on the event. updateDescriptor copies the settings panel into the descriptor, and refreshPanel
 * copies the descriptor back into the panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor$PasswordRepeatedException;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor$BadPasswordException;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;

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

public class PasswordDomainPanel extends DescriptorPanel implements PanelEventHandler {

    /**
     * Loaded once in the static block and shared by every instance.
     */
    private static final Icon icon;

    /**
     * Not final, because updateDescriptor replaces it; handle always checks against the current
     * value.
     */
    private PasswordServiceDescriptor descriptor;
    private final PasswordPolicyPanel settingsPanel;
    private final Action primaryAction;
    private final Action secondaryAction;

    /**
     * Each class reference is filled on first use through loadClass and reused after that. They
     * are static, so all instances share them.
     */
    static Class iconClass;static Class bindingClass;static Class serviceClass;
    public static int instanceCount;

	/**
	 * Index 0 is the display text, index 1 the class name used as the binding key, index 2 the
	 * class name of the service to look up, and index 3 the layout constraint for the button
	 * panel.
	 */
	private static final String[] strings =new String[]{

        xorDecode(xorChars("")),

        xorDecode(xorChars("")),

        xorDecode(xorChars("")),

        xorDecode(xorChars(""))
    };

    static {
        // The icon's URL comes from getResource on a class loaded by name, and its description is
        // empty.
        icon = new ImageIcon((iconClass == null ? (iconClass = loadClass(xorDecode(xorChars("")))) :
            iconClass).getResource(xorDecode(xorChars(""))), "");
    }

    public PasswordDomainPanel(EventContext context, DomainDescriptor domainDescriptor) {
        super(context, domainDescriptor.getName());

        // Must run before the settings panel is created, because that panel is built from this
        // descriptor.
        descriptor = (PasswordServiceDescriptor) lookupDescriptor(domainDescriptor);
        settingsPanel = new PasswordPolicyPanel(this.context, descriptor);
        primaryAction = new ExecuteTaskAction(this.context, this);
        secondaryAction = new DelegateAction(this.context, this);

        tabs.addTab(settingsPanel.toString(), settingsPanel);
        add(createButtonPanel(), strings[3]);

        // Binding is the last constructor step, after every final field has been assigned.
        this.context.bind(bindingClass == null ? (bindingClass = loadClass(strings[1])) : bindingClass, this);
    }

    /**
     * Undoes the constructor's binding. It uses the same class key, so the unbind matches the
     * earlier bind.
     */
    public void destroy() {
        context.unbind(bindingClass == null? (bindingClass = loadClass(strings[1])) : bindingClass, this);
    }

    public void handle(AuthenticationEvent event) {
        // Only events whose name equals this panel's name, which came from the domain name, are
        // checked.
        if (!event.getName().equals(name)) {
            return;
        }

        // The assertions run in order and the first one that throws ends the checks. The repeat
        // check runs last, so a password that breaks a character rule is reported as a bad
        // password even if it is also repeated.
        try {
            descriptor.assertLengthValid(event.getPassword());
            descriptor.assertUppercaseIncluded(event.getPassword());
            descriptor.assertLowercaseIncluded(event.getPassword());
            descriptor.assertNumericIncluded(event.getPassword());
            descriptor.assertNonAlphaNumericIncluded(event.getPassword());
            descriptor.assertNotRepeated(event.getPassword(), event.getAccount());
        } catch (PasswordServiceDescriptor$BadPasswordException e) {
            // The failure carries the minimum length and all four character requirements, not only
            // the rule that failed.
            event.setFailure(new AccountCreationException(descriptor.getMinPasswordLength(),
                descriptor.isUppercaseRequired(), descriptor.isLowercaseRequired(),
                descriptor.isNumericRequired(), descriptor.isNonAlphaNumericRequired()));
        } catch (PasswordServiceDescriptor$PasswordRepeatedException e) {
            // The failure carries the history length as an int, which is the number of earlier
            // passwords the repeat rule covers.
            event.setFailure(new IndexHolder(descriptor.getEqualPasswordsHistoryLength().intValue()));
        }
    }

    /**
     * Builds a new descriptor from the settings panel without storing it; only updateDescriptor
     * replaces the field.
     */
    public ServiceDescriptor getServiceDescriptor() {
        return settingsPanel.buildDescriptor();
    }

    public void updateDescriptor() {
        descriptor = (PasswordServiceDescriptor) settingsPanel.buildDescriptor();
    }

    public void refreshPanel() {
        settingsPanel.applyDescriptor(descriptor);
    }

    /**
     * Builds a new popup on every call from the same two Action objects the buttons use, so an
     * action's enabled state shows the same in both.
     */
    public void showMenu(Component invoker, int x, int y) {
        JPopupMenu menu = new JPopupMenu();

        JMenuItem menuItem3 = new JMenuItem(primaryAction);
        menuItem3.setFont(menuItem3.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem3);

        JMenuItem menuItem = new JMenuItem(secondaryAction);
        menuItem.setFont(menuItem.getFont().deriveFont(Font.PLAIN));
        menu.add(menuItem);

        menu.show(invoker, x, y);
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

    private ServiceDescriptor lookupDescriptor(DomainDescriptor domainDescriptor) {

        // Looks the descriptor up by class. When the domain has none, a new default
        // PasswordServiceDescriptor is returned, and it is not added to the domain here.
        ServiceDescriptor descriptor = domainDescriptor.findServiceDescriptor(serviceClass == null ?(serviceClass =loadClass (strings[2])): serviceClass);
       if(descriptor !=null){
           return descriptor;
            }

        descriptor = new PasswordServiceDescriptor();
        return descriptor;
    }

    private JPanel createButtonPanel() {
        JButton button1 = new JButton(primaryAction);
        JButton button2 = new JButton(secondaryAction);
        JPanel panel = UITools.createButtonsPanel(new JButton[]{button1, button2}, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * A ClassNotFoundException is turned into a NoClassDefFoundError that keeps it as the cause.
     * Other throwables are rethrown unchanged, unchecked.
     */
    static Class loadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Only an input of exactly one character is XORed with 0x2e here.
     */
    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2e;
        }
        return chars;
    }

    // XORs every character with a five-value rotating key.
    private static String xorDecode(char[] chars) {
        // The key is chosen by i % 5. For example, index 3 gives key 3 and index 9 gives 9 % 5 =
        // 4, so key 46 is used.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
