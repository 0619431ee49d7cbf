/*
 * Builds a settings tree node with one tab holding a LookAndFeelPanel, filled from a
 * UserPreferences object and read back through getClient. The icon and two label keys are static
 * values decoded once when the class loads. StringResource resolves the labels against the event
 * context on every getTitle or toString call. Tree code reads getText and getIcon, and getText
 * simply reuses toString.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.UserPreferences;
import com.elrorio.inet.mft.management.client.gui.TabbedContentPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.resources.StringResource;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class ClientNode extends TabbedContentPanel
        implements TreeItem {

    /**
     * Holds the class whose getResource locates the icon. It is declared before the icon field, so
     * it is still null when the icon initializer first reads it.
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

    private final LookAndFeelPanel clientEditor;

    public ClientNode(EventContext context, UserPreferences client) {
        super(context);
        // The editor must be assigned before addEditorTab reads it. The selection is applied only
        // after the tab has been added.
        clientEditor = new LookAndFeelPanel(this.context);
        addEditorTab();
        clientEditor.setSelection(client);
    }

    public UserPreferences getClient() {
        return clientEditor.getSelection();
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    public String getTitle() {
        return new StringResource(context, labels[1]).toString();
    }

    public String toString() {
        return new StringResource(context, labels[0]).toString();
    }

    private void addEditorTab() {
        tabs.addTab(clientEditor.toString(), clientEditor);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // initCause returns Throwable, so the cast restores the error type. A missing class
            // surfaces as NoClassDefFoundError carrying the original exception. Thrown from the
            // icon initializer, it makes initialization of this class fail.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Prepares an encoded string for decodeString.
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 46;
        }
        return chars;
    }

    // XOR-decodes the encoded resource strings.
    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            char c = chars[i];
            // The key is chosen by position modulo 5. For example, index 7 gives 7 % 5 = 2, which
            // uses key 45.
            switch (i % 5) {
                case 0:
                    c ^= (char) 52;
                    break;

                case 1:
                    c ^= (char) 122;
                    break;

                case 2:
                    c ^= (char) 45;
                    break;

                case 3:
                    c ^= (char) 87;
                    break;

                default:
                    c ^= (char) 46;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
