/*
 * Builds a settings tree node with a single tab holding a FailoverEditor, which is created from a
 * failover configuration and read back through getConfiguration. The icon and two label keys are
 * decoded once at class load. The labels are resolved through StringResource and the event context
 * on every getTitle or toString call. isFailoverEnabled reports whatever the editor's input
 * validation returns.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.TabbedContentPanel;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.resources.StringResource;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class FailoverServiceNode extends TabbedContentPanel
        implements TreeItem {

    static Class iconClass;
    private static final Icon icon = new ImageIcon(
            ((iconClass == null) ? (iconClass = loadClass(
                    decodeString(toXorChars("")))) : iconClass).getResource(
                    decodeString(toXorChars(""))), "");
    private static final String[] labels = {
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    private final FailoverEditor editor;

    /**
     * The constructor declares Throwable, so every caller must catch or rethrow any exception or
     * error type.
     */
    public FailoverServiceNode(EventContext context, FailoverServiceConfiguration configuration) throws Throwable {
        super(context);
        // The editor gets the configuration at construction rather than after the tab is added.
        // addEditorTab depends on this field being assigned first.
        editor = new FailoverEditor(this.context, configuration);
        addEditorTab();
    }

    public FailoverServiceConfiguration getConfiguration() {
        return editor.getConfiguration();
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

    public boolean isFailoverEnabled() {
        return editor.validateInput();
    }

    public String toString() {
        return new StringResource(context, labels[0]).toString();
    }

    private void addEditorTab() {
        tabs.addTab(editor.toString(), editor);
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
        // Only a one-character input is changed here, XORed with 107, the same key the default
        // case uses. Longer and empty inputs pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= (char) 107;
        }
        return chars;
    }

    // XOR-decodes the encoded resource strings.
    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= (char) 6;
                    break;

                case 1:
                    c ^= (char) 32;
                    break;

                case 2:
                    c ^= (char) 80;
                    break;

                case 3:
                    c ^= (char) 7;
                    break;

                default:
                    c ^= (char) 107;
            }
            chars[i] = c;
        }
        // The array is decoded in place and the result interned, so identical decoded labels share
        // one String instance.
        return new String(chars).intern();
    }
}
