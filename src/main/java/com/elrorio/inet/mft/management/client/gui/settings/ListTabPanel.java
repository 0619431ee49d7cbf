/*
 * Settings tree item with a single tab holding an editable list of strings. The constructor wraps
 * the given items in a StringListPanel and adds that panel as the only tab. getItems reads the
 * current list back from the panel. Title, tree text and icon come from class-level resources set
 * up once at class initialisation.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.TabbedContentPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TreeItem;
import com.elrorio.util.resources.StringResource;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class ListTabPanel extends TabbedContentPanel implements TreeItem {

    private static final Icon icon;
    private final StringListPanel itemPanel;
    static Class resourceClass;

    /**
     * Created in the declaration and filled by the following static block, so it is complete
     * before any instance exists.
     */
    private static final String[] strings = new String[2];

    static {

        int i = 0;
        strings[i++] = xorToString(xorChars(""));
        strings[i++] = xorToString(xorChars(""));
    }

    static {
        // Second static block. The icon resource is looked up through resourceClass, which is
        // loaded by name only when it is still null.
        icon = new ImageIcon((resourceClass == null
                ? (resourceClass = loadClass(xorToString(xorChars(""))))
                : resourceClass).getResource(xorToString(xorChars(""))), "");
    }

    public ListTabPanel(EventContext context, String[] items) {
        super(context);
        itemPanel = new StringListPanel(this.context, items);
        // Called after itemPanel is assigned, because it adds that panel to the inherited tabs.
        initTabs();
    }

    /**
     * Items come from the panel, not from the array given to the constructor.
     */
    public String[] getItems() {
        return itemPanel.getItems();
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
     * getText delegates here, so this is also the tree label.
     */
    public String toString() {
        return new StringResource(context, strings[1]).toString();
    }

    private void initTabs() {
        tabs.addTab(itemPanel.toString(), itemPanel);
    }

    /**
     * Loads a class by name; a ClassNotFoundException becomes NoClassDefFoundError and is rethrown
     * unchecked through sneakyThrow.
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
     * XORs the only character with 12 when s has length one; other lengths are unchanged.
     */
    private static char[] xorChars(String s) {

        char[] cs = s.toCharArray();

        if (1 == cs.length) {
            cs[0] ^= 12;
        }

        return cs;
    }

    /**
     * XORs each character with 95, 9, 26, 47 or 12 by position modulo 5 and returns the interned
     * string.
     */
    private static String xorToString(char[] chars) {

        int limit = chars.length;
        for (int i = 0; limit > i; i++) {

            char ch = chars[i];

            switch (i % 5) {
                case 0:
                    ch ^= 95;
                    break;
                case 1:
                    ch ^= 9;
                    break;
                case 2:
                    ch ^= 26;
                    break;
                case 3:
                    ch ^= 47;
                    break;
                default:
                    ch ^= 12;
                    break;
            }

            chars[i] = ch;
        }

        return new String(chars).intern();
    }

    /**
     * Rethrows the throwable unchanged; the unchecked cast lets checked exceptions pass
     * undeclared.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
