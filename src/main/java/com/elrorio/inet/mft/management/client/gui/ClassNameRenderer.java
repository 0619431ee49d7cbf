/*
 * Renders Class and Class[] values in Swing lists and tables as shortened class names. Each render
 * call first lets a default list or table renderer build its standard component. If the value is a
 * Class or a Class array, the call then clears the icon and replaces the text. getSimpleName
 * yields the base name, formatClassName rewrites it with two regular expressions built from the
 * constructor's prefix, and formatClassNames joins several names with a separator.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class ClassNameRenderer
        implements ListCellRenderer, TableCellRenderer {

    /**
     * The default renderers return themselves as the component, so setIcon and setText on them
     * change the component that is returned. Each renderer is reused across render calls.
     */
    private final DefaultListCellRenderer listRenderer;

    private final DefaultTableCellRenderer tableRenderer;

    /**
     * Regular expression made of messages[2], the prefix and messages[3]; its matches in a name
     * are replaced by messages[1].
     */
    private final String prefixPattern;

    /**
     * Regular expression from messages[4]; its matches are replaced by messages[0], after the
     * prefix replacement has run.
     */
    private final String suffixPattern;

    /**
     * Written between consecutive names in formatClassNames and never after the last one.
     */
    private final static String separator = decode(prepare(""));

    private static final String[] messages =
            {
                    decode(prepare("")),
                    decode(prepare("")),
                    decode(prepare("")),
                    decode(prepare("")),
                    decode(prepare("")),
                    decode(prepare(""))
            };

    /**
     * Builds the prefix pattern with an empty prefix.
     */
    public ClassNameRenderer() {
        this("");
    }

    public ClassNameRenderer(String prefix) {
        // The prefix is concatenated into a regular expression, so any regex metacharacters in it
        // act as pattern syntax rather than literal text.
        Assert.notNull(prefix);
        prefixPattern = (messages[2] + prefix + messages[3]);
        suffixPattern = messages[4];
        listRenderer = new DefaultListCellRenderer();
        tableRenderer = new DefaultTableCellRenderer();
    }

    public Component getListCellRendererComponent(
            JList jList,
            Object object,
            int i,
            boolean isSelected,
            boolean hasFocus) {
        Component component = listRenderer
                .getListCellRendererComponent(
                        jList,
                        object,
                        i,
                        isSelected,
                        hasFocus);

        // A Class[] value is not a Class instance, so at most one of these two branches applies.
        // Any other value keeps the text the default renderer produced.
        if (object instanceof Class[]) {
            Class[] types = (Class[]) object;
            listRenderer.setIcon(null);
            listRenderer.setText(formatClassNames(types));
        }

        if (object instanceof Class) {
            Class type = (Class) object;
            listRenderer.setIcon(null);
            listRenderer.setText(formatClassName(type));
        }
        return component;
    }

    public Component getTableCellRendererComponent(
            JTable jTable,
            Object object,
            boolean isSelected,
            boolean hasFocus,
            int i,
            int i1) {
        Component component = tableRenderer
                .getTableCellRendererComponent(
                        jTable,
                        object,
                        isSelected,
                        hasFocus,
                        i,
                        i1);

        // As in the list renderer, values that are neither a Class nor a Class[] keep the default
        // renderer's text and icon.
        if (object instanceof Class) {
            Class type = (Class) object;
            tableRenderer.setIcon(null);
            tableRenderer.setText(formatClassName(type));
        }

        if (object instanceof Class[]) {
            Class[] types = (Class[]) object;
            tableRenderer.setIcon(null);
            tableRenderer.setText(formatClassNames(types));
        }

        if (object instanceof Class) {
            Class type = (Class) object;
            tableRenderer.setIcon(null);
            tableRenderer.setText(formatClassName(type));
        }
        return component;
    }

    /**
     * The two replaceAll calls run in order, so the suffix pattern is matched against text that
     * has already gone through the prefix replacement.
     */
    private String formatClassName(Class type) {
        return getSimpleName(type)
                .replaceAll(prefixPattern, messages[1])
                .
                        replaceAll(suffixPattern, messages[0]);
    }

    /**
     * An empty array gives an empty string. For three classes the result is name1, separator,
     * name2, separator, name3.
     */
    private String formatClassNames(Class[] types) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < types.length; i++) {
            buffer.append(formatClassName(types[i]));
            if (i < types.length - 1) {
                buffer.append(separator);
            }
        }
        return buffer.toString();
    }

    /**
     * Recurses through the component types, so a two-dimensional array gets messages[5] appended
     * twice after its element type's name.
     */
    private String getSimpleName(Class cls) {
        if (cls.isArray()) {
            return getSimpleName(cls.getComponentType()) + messages[5];
        }
        String name = cls.getName();
        // Keeps only the text after the last match of the search string in the fully qualified
        // name.
        return name.substring(name.lastIndexOf("") + 1);
    }

    private static char[] prepare(String s) {
        char[] chs = s.toCharArray();
        if (chs.length == 1) chs[0] ^= 56 & 0xFF;
        return chs;
    }

    // Restores a masked string constant.
    private static String decode(char[] chs) {
        // Each character is XORed with one of five keys, chosen by its index modulo 5, and the
        // result is interned.
        for (int i = 0, sz = chs.length; i < sz; i++) {
            switch (i % 5) {
                case 0: chs[i] = (char)(chs[i] ^ 16);
                break;
                case 1: chs[i] = (char)(chs[i] ^ 44);
                break;
                case 2: chs[i] = (char)(chs[i] ^ 19);
                break;
                case 3: chs[i] = (char)(chs[i] ^ '=');
                break;
                default: chs[i] = (char)(chs[i] ^ 56);
            }
        }
        return new String(chs).intern();
    }
}
