/*
 * Builds a settings tree node with two tabs: a WebConfigurationPanel built from the autoModes and
 * dotModes arrays, and a TaggedPropertiesPanel holding the tagged property files and image bytes.
 * The web configuration is applied after both tabs are added. Three getters read the current web
 * configuration, properties and image data back from the panels. The icon and two label keys are
 * decoded once at class load, and getTitle and toString resolve them through StringResource each
 * time.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.TabbedContentPanel;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.resources.StringResource;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class WebServiceNode extends TabbedContentPanel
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

    private final WebConfigurationPanel configEditor;
    private final TaggedPropertiesPanel filesEditor;

    public WebServiceNode(EventContext context,
                          String[] autoModes, String[] dotModes,
                          WebConfiguration configuration,
                          TaggedProperties[] files, byte[] image) {
        super(context);
        // This editor receives the constructor's context argument directly, while the files editor
        // receives the inherited context field.
        configEditor = new WebConfigurationPanel(context, autoModes, dotModes);
        filesEditor = new TaggedPropertiesPanel(this.context, files, image);
        addEditorTabs();
        // This runs after addEditorTabs, so the configuration panel is already in the tab pane
        // when it is filled.
        configEditor.setConfiguration(configuration);
    }

    public WebConfiguration getWebConfiguration() {
        return configEditor.getConfiguration();
    }

    public TaggedProperties[] getProperties() {
        return filesEditor.getProperties();
    }

    /**
     * Returns the image data as the files editor holds it; that editor was seeded with the image
     * array passed to the constructor.
     */
    public byte[] getBytes() {
        return filesEditor.getImageData();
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

    private void addEditorTabs() {
        tabs.addTab(configEditor.toString(), configEditor);
        tabs.addTab(filesEditor.toString(), filesEditor);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class raises NoClassDefFoundError with the ClassNotFoundException as its
            // cause. Thrown from the icon initializer, it makes initialization of this class fail.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Prepares an encoded string for decodeString.
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 101;
        }
        return chars;
    }

    // XOR-decodes the encoded resource strings.
    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            char c = chars[i];
            // The index modulo 5 picks the key. For example, index 3 uses 110, and index 5 wraps
            // back to 117.
            switch (i % 5) {
                case 0:
                    c ^= (char) 117;
                    break;

                case 1:
                    c ^= (char) 79;
                    break;

                case 2:
                    c ^= (char) 124;
                    break;

                case 3:
                    c ^= (char) 110;
                    break;

                default:
                    c ^= (char) 101;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
