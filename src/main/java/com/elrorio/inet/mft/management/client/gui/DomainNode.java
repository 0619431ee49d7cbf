/*
 * A domain entry whose panel holds two tabs, both built over one AccountTemplateTableModel loaded
 * from the domain descriptor's template service descriptor. Its popup menu reuses the add and
 * refresh actions of the templates tab. Display text and a class name come from the static strings
 * array, produced by decodeChars and decodeString. The icon and the descriptor class are resolved
 * by name through loadClass and cached in static fields.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public final class DomainNode extends DescriptorPanel {

    /**
     * These are filled lazily by loadClass on first use and then reused. The assignments are not
     * synchronised, so concurrent first calls may each load the class.
     */
    static Class iconOwnerClass;
    static Class templateDescriptorClass;
	private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars(""))};

    /**
     * Resolved during class initialisation: the icon's resource path is looked up relative to the
     * class loaded by name. A missing class surfaces here as NoClassDefFoundError.
     */
    private static final Icon icon = new ImageIcon((iconOwnerClass == null
            ? (iconOwnerClass = loadClass(decodeString(decodeChars(""))))
            : iconOwnerClass).getResource(decodeString(decodeChars(""))), "");
    private final GroupTablePanel templatesTab;
    private final ActionTablePanel accountsTab;

    /**
     * Loads the templates once, and the same model instance is passed to both tab panels. The tabs
     * are added in the order templates, then accounts.
     */
    public DomainNode(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());
        AccountTemplateTableModel templates = loadTemplates(descriptor);
        this.templatesTab = new GroupTablePanel(context, descriptor.getName(), templates);
        this.accountsTab = new ActionTablePanel(context, descriptor.getName(), templates);
        tabs.addTab(templatesTab.toString(), templatesTab);
        tabs.addTab(accountsTab.toString(), accountsTab);
    }

    /**
     * Builds a new menu on every call, so it always reflects the current state of the templates
     * tab's actions. Each item's font is re-derived in plain style.
     */
    public void showMenu(Component component, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem addAccountTemplate = new JMenuItem(templatesTab.getAddAction());
        addAccountTemplate.setFont(addAccountTemplate.getFont().deriveFont(Font.PLAIN));
        
        menu.add(addAccountTemplate);
        menu.addSeparator();
        JMenuItem refreshTemplates = new JMenuItem(templatesTab.getRefreshAction());
        refreshTemplates.setFont(refreshTemplates.getFont().deriveFont(Font.PLAIN));
        
        menu.add(refreshTemplates);
        menu.show(component, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Both getText and toString return the fixed entry strings[1], not the descriptor name.
     */
    public String toString() {
        return strings[1];
    }

    /**
     * The templates tab's event bindings are released before the superclass teardown runs.
     */
    public void destroy() {
        templatesTab.unbindEvents();
        super.destroy();
    }

    /**
     * The service descriptor is found by a class resolved from strings[0]. If the domain has none,
     * an empty AccountTemplateServiceDescriptor is used, so the model is always given a template
     * collection.
     */
    private AccountTemplateTableModel loadTemplates(DomainDescriptor descriptor) {
        AccountTemplateTableModel templates = new AccountTemplateTableModel(context);
        AccountTemplateServiceDescriptor templateService =
                (AccountTemplateServiceDescriptor) descriptor.findServiceDescriptor(templateDescriptorClass == null ?
                                                                templateDescriptorClass = loadClass(strings[0]) :
                                                                templateDescriptorClass);
        if (templateService == null) {
            templateService = new AccountTemplateServiceDescriptor();
        }
        templates.setTemplates(templateService.getTemplates());
        return templates;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, keeping the
     * original as its cause, so it can be called from static initialisers.
     */
    static Class loadClass(String className) {
        try {
	    return Class.forName(className);
	} catch(ClassNotFoundException e) {
	    throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	}
    }

    // Reverses the XOR masking of the embedded string constants.
    private static char[] decodeChars(String s) {
	    // A single-character input is XOR-ed with 7 first; other lengths pass through unchanged.
	    char[] chars = s.toCharArray();
	    if(chars.length == 1) { chars[0] ^= 7; }
	    return chars;
	}

	private static String decodeString(char[] chars) {
	    // XORs each position in place with a key cycling every five chars: 21, 89, 126, 87, 7. For
	    // example, index 4 gets 7 and index 5 wraps back to 21.
	    for(int i=0; i<chars.length; ++i) {
	        chars[i] ^= ((i % 5) == 0) ? 21 :
			    ((i % 5) == 1) ? 89 :
			    ((i % 5) == 2) ? 126 :
			    ((i % 5) == 3) ? 87 : 7;
	    }
	    return new String(chars).intern();
	}
}
