/*
 * Settings tree item backed by a tab panel whose name comes from a single class-level string. Its
 * tree text is its toString result. Its icon is shared and loaded once at class initialisation,
 * from a resource located relative to a class loaded by name.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.AbstractTabPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TreeItem;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class ItemNode extends AbstractTabPanel implements TreeItem {

    private static final Icon icon;
    static Class resourceClass;
    /**
     * Computed before the static block below, because static initialisers run in textual order;
     * passed to the superclass constructor.
     */
    private static final String strings = xorToString(xorChars(""));

    static {
        // resourceClass is filled only if it is still null. loadClass turns a missing class into
        // NoClassDefFoundError, and class initialisation then fails.
        icon = new ImageIcon((resourceClass == null
                ? (resourceClass = loadClass(xorToString(xorChars(""))))
                : resourceClass).getResource(xorToString(xorChars(""))), "");
    }

    public ItemNode(EventContext context) {
        super(context, strings);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Loads a class by name, wrapping a ClassNotFoundException in NoClassDefFoundError and
     * rethrowing it unchecked through sneakyThrow.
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
     * XORs the single character with 72 when s has length one; other lengths pass through
     * unchanged.
     */
    private static char[] xorChars(String s) {

        char[] cs = s.toCharArray();

        if (1 == cs.length) {
            cs[0] ^= 72;
        }

        return cs;
    }

    /**
     * XORs each character with 113, 108, 59, 72 or 72 by position modulo 5, so positions 3 and 4
     * share a key, and returns the interned string.
     */
    private static String xorToString(char[] chars) {

        int limit = chars.length;
        for (int i = 0; limit > i; i++) {

            char ch = chars[i];

            switch (i % 5) {
                case 0:
                    ch ^= 113;
                    break;
                case 1:
                    ch ^= 108;
                    break;
                case 2:
                    ch ^= 59;
                    break;
                case 3:
                    ch ^= 72;
                    break;
                default:
                    ch ^= 72;
                    break;
            }

            chars[i] = ch;
        }

        return new String(chars).intern();
    }

    /**
     * Rethrows the throwable as is; the generic cast avoids declaring checked exceptions.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
