/*
 * Settings tree item that holds two tabs: an email service configuration panel first, then a
 * properties panel. The constructor builds both panels from the given configuration and properties
 * before adding the tabs. The getters read the current values back from those panels. Tree text,
 * title and icon come from class-level resources set up once when the class is initialised.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.TabbedContentPanel;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.resources.StringResource;

import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class EmailTabPanel extends TabbedContentPanel implements TreeItem {

    /**
     * Shared by all instances; loaded in the second static block from a resource located relative
     * to resourceClass.
     */
    private static final Icon icon;
    private final EmailServicePanel configPanel;
    private final PropertiesPanel propertiesPanel;
    /**
     * Class used to locate the icon resource; loaded by name in the static initialiser and kept
     * for reuse.
     */
    static Class resourceClass;

    private static final String[] strings;

    static {

        String[] tmp = new String[2];
        int i = 0;

        tmp[i++] = xorToString(xorChars(""));
        tmp[i++] = xorToString(xorChars(""));

        strings = tmp;
    }

    static {
        // Runs after the strings block. resourceClass is loaded only if it is still null, and a
        // missing class surfaces from loadClass as NoClassDefFoundError, so class initialisation
        // fails.
        icon = new ImageIcon((resourceClass == null
                ? (resourceClass = loadClass(xorToString(xorChars("")))) : resourceClass)
                .getResource(xorToString(xorChars(""))), "");
    }

    public EmailTabPanel(EventContext context, EmailServiceConfiguration configuration, Properties properties) throws Throwable {
        super(context);
        configPanel = new EmailServicePanel(this.context, configuration);
        propertiesPanel = new PropertiesPanel(this.context, properties);
        // Must follow both panel assignments, because initTabs adds those panels to the inherited
        // tab pane.
        initTabs();
    }

    public EmailServiceConfiguration getConfiguration() {
        return configPanel.getConfiguration();
    }

    public Properties getProperties() {
        return propertiesPanel.getProperties();
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getTitle() {
        return new StringResource(context, strings[0]).toString();
    }

    /**
     * Enabled state is taken from whether the configuration panel's input passes its validation.
     */
    public boolean isServiceEnabled() {
        return configPanel.validateInput();
    }

    /**
     * getText delegates here, so this localized text is also the tree label.
     */
    public String toString() {
        return new StringResource(context, strings[1]).toString();
    }

    private void initTabs() {
        tabs.addTab(configPanel.toString(), configPanel);
        tabs.addTab(propertiesPanel.toString(), propertiesPanel);
    }

    /**
     * Loads a class by name and wraps a ClassNotFoundException in NoClassDefFoundError. The outer
     * catch passes any throwable to sneakyThrow, so no checked exception has to be declared.
     */
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * XORs the only character with 17 when s1 has length one; other lengths pass through
     * unchanged.
     */
    private static char[] xorChars(String s1) {

        char[] chars = s1.toCharArray();

        if (1 == chars.length) {
            chars[0] ^= 17;
        }

        return chars;
    }

    /**
     * XORs each character with 119, 55, 21, 31 or 17 by position modulo 5 and returns the interned
     * string.
     */
    private static String xorToString(char[] chars) {

        int limit = chars.length;
        for (int i = 0; limit > i; i++) {

            char ch = chars[i];

            switch (i % 5) {
                case 0:
                    ch ^= 119;
                    break;
                case 1:
                    ch ^= 55;
                    break;
                case 2:
                    ch ^= 21;
                    break;
                case 3:
                    ch ^= 31;
                    break;
                default:
                    ch ^= 17;
                    break;
            }

            chars[i] = ch;
        }

        return new String(chars).intern();
    }

    /**
     * Rethrows the given throwable unchanged. The unchecked cast lets a checked exception pass
     * without a throws clause, and the return type lets callers write throw in front of the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
