/*
 * Shows an HTML page loaded from a URL in a read-only JEditorPane inside a scroll pane. The scroll
 * pane's preferred size is set from the shared width and height values. The dialog's button row
 * holds the standard OK action and a PrintAction that is bound to the same editor pane, so it
 * prints the page being shown. Construction fails with an IOException if the page cannot be
 * loaded.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.net.URL;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

final class HtmlPageDialog extends StandardDialog {
    /**
     * These are static and not final, so the size is shared by every instance, and a change
     * affects dialogs created afterwards.
     */
    private static int width = 720;
    private static int height = 590;

    private static final String TITLE = decodeXor(toXorChars(""));

    private final Action printAction;

    public HtmlPageDialog(EventContext context, URL url) throws IOException {
        super(null, new StringResource(context, TITLE).toString(), new JPanel(new BorderLayout()), context );

        JEditorPane editorPane = new JEditorPane();
        // setPage loads the URL. Any IOException it throws leaves the constructor, so no dialog is
        // returned.
        editorPane.setEditable(false);
        editorPane.setPage(url);

        this.printAction = new PrintAction(this.context, editorPane);

        JScrollPane scrollPane = new JScrollPane(editorPane);
        scrollPane.setPreferredSize(new Dimension(width, height));
        this.content.add(scrollPane);
        // The dialog is resizable, so the preferred size only sets the starting size.
        setResizable(true);
    }

    /**
     * Replaces the default button row with the OK and print buttons, and uses an empty zero-width
     * border so the row gets no extra padding.
     */
    protected JPanel composeButtonsPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[]{new JButton(this.okAction), new JButton(this.printAction)}, 2);
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        return panel;
    }

    /**
     * Only a one-character string is changed, by XORing its character with 'V'. Other strings pass
     * through unchanged.
     */
    private static char[] toXorChars(String s) {
        final char[] c = s.toCharArray();

        if (c.length == 1) {
            c[0] ^= 'V';
        }
        return c;
    }

    /**
     * XORs each character in place with a key picked by its index mod 5, and returns the interned
     * string.
     */
    private static String decodeXor(final char[] chars) {
        final int length = chars.length;

        char[] decoded = chars;
        for (int i = 0; i < length; i++) {
            final char current = decoded[i];
            final char key;
            switch (i % 5) {

                case 0 :
                    key = (char)85;
                    break;

                case 1 :
                    key = (char)17;
                    break;

                case 2 :
                    key = (char)100;
                    break;

                case 3 :
                    key = (char)39;
                    break;

                default :
                    key = (char)86;
                    break;
            }
            decoded[i] = (char)(current ^ key);
        }
        return new String(decoded).intern();
    }
}
