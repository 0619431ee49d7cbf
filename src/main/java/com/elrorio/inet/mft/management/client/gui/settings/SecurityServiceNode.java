/*
 * Builds a settings tree node with two tabs, a ManagerSettingsPanel followed by a
 * SecurityServicePanel, and returns each panel's configuration separately. The security panel gets
 * its configuration in its constructor, while the manager panel is filled only after both tabs are
 * added. isCorrect checks only the manager panel. The icon and two label keys are decoded once at
 * class load and resolved through StringResource on each request.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.TabbedContentPanel;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.resources.StringResource;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class SecurityServiceNode extends TabbedContentPanel
        implements Verifiable, TreeItem {

    /**
     * Holds the class loaded by name for the icon lookup. The ternary loads it only while this
     * field is still null.
     */
    static Class iconClass;
    private static final Icon icon = new ImageIcon(
            ((iconClass == null) ? (iconClass = loadClass(
                    decodeString(toXorChars("")))) : iconClass).getResource(
                    decodeString(toXorChars(""))), "");
    private static final String[] labels = {
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    private final ManagerSettingsPanel managerEditor;
    private final SecurityServicePanel securityEditor;

    public SecurityServiceNode(EventContext context,
                               ManagerConfiguration managerConfiguration,
                               SecurityServiceConfiguration securityConfiguration) {
        super(context);
        managerEditor = new ManagerSettingsPanel(this.context);
        securityEditor = new SecurityServicePanel(this.context, securityConfiguration);
        addEditorTabs();
        // This runs after addEditorTabs, so both panels already sit in the tab pane when the
        // manager settings are applied.
        managerEditor.setConfiguration(managerConfiguration);
    }

    public ManagerConfiguration getManagerConfiguration() {
        return managerEditor.getConfiguration();
    }

    public SecurityServiceConfiguration getSecurityConfiguration() {
        return securityEditor.getConfiguration();
    }

    public boolean isCorrect() {
        return managerEditor.isCorrect();
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * The title uses labels[0] and the tree text uses labels[1], the reverse of the index order in
     * the other nodes.
     */
    public String getTitle() {
        return new StringResource(context, labels[0]).toString();
    }

    public String toString() {
        return new StringResource(context, labels[1]).toString();
    }

    private void addEditorTabs() {
        // Tab order follows call order: the manager panel is first and the security panel second.
        tabs.addTab(managerEditor.toString(), managerEditor);
        tabs.addTab(securityEditor.toString(), securityEditor);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Prepares an encoded string for decodeString.
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 91;
        }
        return chars;
    }

    // XOR-decodes the encoded resource strings.
    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            char c = chars[i];
            // The keys rotate every five characters by index. For example, index 9 gives 9 % 5 =
            // 4, which falls to the default key 91.
            switch (i % 5) {
                case 0:
                    c ^= (char) 74;
                    break;

                case 1:
                    c ^= (char) 24;
                    break;

                case 2:
                    c ^= (char) 20;
                    break;

                case 3:
                    c ^= (char) 33;
                    break;

                default:
                    c ^= (char) 91;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
