/*
 * Abstract base for panels whose content lives in a JTabbedPane placed in a BorderLayout.
 * Subclasses fill the protected tabs field and can use wrapInScrollPane to give a tab's component
 * scrolling and the recommended border.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public abstract class TabbedContentPanel
        extends ContextPanel {

    protected final JTabbedPane tabs;

    protected TabbedContentPanel(EventContext eventContext) {
        super(eventContext);
        tabs = new JTabbedPane();
        setLayout(new BorderLayout());
        // The BorderLayout constraint comes from tabsTitle, which is already set because static
        // initializers run before any constructor.
        add(tabs, tabsTitle);
    }

    /**
     * The scroll pane is added without a constraint, so BorderLayout puts it in the center and it
     * fills the bordered panel.
     */
    protected JComponent wrapInScrollPane(JComponent component) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(component));
        panel.setBorder(UITools.createRecommendedBorder());
        return panel;
    }

    public static boolean enabled;

    private static final String tabsTitle = decodeString(toXorChars(""));

    /**
     * Only a one-character input is pre-XORed with '=', so that char is XORed twice in total.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ '=');
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5 (26, 5, 100, 90, '='), then
     * interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, s = chars.length; i < s; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 26 :
                    (i % 5 == 1 ? 5 :
                            (i % 5 == 2 ? 100 :
                                    (i % 5 == 3 ? 90 :
                                            (char) '=')))));
        }
        return new String(chars).intern();
    }

}
