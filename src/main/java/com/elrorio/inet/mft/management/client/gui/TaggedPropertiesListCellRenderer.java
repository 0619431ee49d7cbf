/*
 * Renders list entries holding TaggedProperties as their tag text, with no icon, and shows a
 * localized default text when the tag is empty. Any other value keeps the standard rendering.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class TaggedPropertiesListCellRenderer
    extends DefaultListCellRenderer
{

    private static final String resourceKey = decode(unmask(""));
    /**
     * Resolved once, when the renderer is built, and shown for every entry with an empty tag.
     */
    private final String defaultTag;

    public TaggedPropertiesListCellRenderer(EventContext context) {
        defaultTag = new StringResource(context, resourceKey).toString();
    }

    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus)
    {
        // The superclass first sets colors, border and the value's default text on this same
        // label; the branch below then replaces the icon and text. A null tag would throw at
        // equals.
        Component component = super.getListCellRendererComponent(list, value,
                index, isSelected, cellHasFocus);
        if (value instanceof TaggedProperties) {
            String tag = ((TaggedProperties) value).getTag();
            if (tag.equals("")) {
                tag = defaultTag;
            }
            setIcon(null);
            setText(tag);
        }

        return component;
    }

    /**
     * Alters only a single-character string, by XOR with a constant.
     */
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4f;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by position modulo 5, then interns the
     * result.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
