/*
 * Tab for one domain descriptor that shows a DomainPanel3 as its inner tab and a row of two
 * buttons. The buttons are backed by the same two actions that fill the popup menu built by
 * showMenu. The descriptor's description is copied at construction and kept as a saved copy, so
 * saveDescription and restoreDescription let callers commit or roll back what was typed into the
 * panel. getDescription always reads the live panel text. The icon is loaded once per class from a
 * resource located relative to a class found by name.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.Event;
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

public final class DomainTab extends DescriptorPanel {

    /**
     * Shared by every tab, loaded in the static block below and returned unchanged by getIcon.
     */
    private static final Icon domainIcon;

    private String description;

    private final DomainPanel3 domainPanel;

    private final Action firstAction;
    private final Action secondAction;

    /**
     * Cached result of loadClass; the static block calls loadClass only when this is still null.
     */
    static Class resourceClass;

    static {
        // getResource is resolved against the loaded class, so a path without a leading slash is
        // relative to that class's package. If the class cannot be found, class initialization
        // fails with the NoClassDefFoundError thrown by loadClass.
        domainIcon = new ImageIcon((resourceClass == null ? (
                resourceClass = loadClass(
                        xorDecode(toXorChars(""))
                )) : resourceClass
        ).getResource(xorDecode(toXorChars(""))), "");
    }

    public static boolean suppressed;

    private static final String[] labels = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public DomainTab(EventContext context, DomainDescriptor domain) {
        super(context, domain.getName());
        boolean suppressed2 = suppressed;
        // The original description is kept so restoreDescription can roll the panel back to it
        // until saveDescription replaces it.
        description = domain.getDescription();
        domainPanel = new DomainPanel3(this.context, domain);
        firstAction = new RunTaskAction2(this.context, this);
        secondAction = new ForwardingAction(this.context, this);
        // The inner tab is titled with the panel's own toString text.
        tabs.addTab(domainPanel.toString(), domainPanel);
        add(buildButtonsPanel(), labels[0]);
        domainPanel.setDescription(description);
        // shared counter bookkeeping
        if (suppressed2) {
            int count = Event.eventsHandledCount;
            count++;
            Event.eventsHandledCount = count;
        }
    }

    public String getDescription() {
        return domainPanel.getDescription();
    }

    public void saveDescription() {
        description = domainPanel.getDescription();
    }

    public void restoreDescription() {
        domainPanel.setDescription(description);
    }

    public void showMenu(Component invoker, int x, int y) {
        boolean suppressed2 = suppressed;
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item = new JMenuItem(firstAction);
        // Each item is switched to the plain style of its current font, keeping the family and
        // size.
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);
        item = new JMenuItem(secondAction);
        item.setFont(item.getFont().deriveFont(Font.PLAIN));
        menu.add(item);
        menu.show(invoker, x, y);
        if (Event.eventsHandledCount != 0) {
            suppressed = !suppressed2;
        }
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return domainIcon;
    }

    public String toString() {
        return labels[1];
    }

    private JPanel buildButtonsPanel() {
        // The buttons share the action objects with the popup menu, so enabling or disabling an
        // action affects both places.
        JPanel buttonsPanel = UITools.createButtonsPanel(
                new JButton[] {new JButton(firstAction), new JButton(secondAction)}, 2);
        // A 12-pixel top gap separates the button row from the component above it.
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    static Class loadClass(String nm) {
        try {
            return Class.forName(nm);
        } catch (ClassNotFoundException ex) {
            // The checked ClassNotFoundException is rethrown as an Error with the original as its
            // cause, so it can escape the static initializer.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) { // single-character strings get an extra XOR step
            chars[0] ^= 92;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value rolling key
    private static String xorDecode(char[] chars) {
        final int lg = chars.length;
        for (int i = 0; i < lg; i++)
            chars[i] ^= i % 5 == 0 ? 64 : i % 5 == 1 ? 74 : i % 5 == 2 ? 89 : i % 5 == 3 ? 21 : 92;
        return new String(chars).intern();
    }
}
