/*
 * Shows an information dialog with no owner window, titled from a string resource and filled with
 * an InfoPanel for the same context, closed through a single OK button.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

public final class InfoDialog extends StandardDialog {

    private static final String titleKey = decodeXor(toXorChars(""));

    public InfoDialog(EventContext context) {
        super(null, new StringResource(context, titleKey).toString(), new InfoPanel(context), context);
    }

    /**
     * Replaces the standard buttons with one button bound to the inherited okAction and sets a
     * zero-width empty border on every side.
     */
    protected JPanel composeButtonsPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[]{new JButton(okAction)}, 1);
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        return panel;
    }

    // Decodes an obfuscated string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 36;
        }
        return chars;
    }

    /**
     * Cyclic XOR over index modulo 5 with this class's own keys; it produces the title resource
     * key.
     */
    private static String decodeXor(char[] cipherText) {
        for (int i = 0, plainTextLength = cipherText.length, j = plainTextLength; j > i; i++, plainTextLength = j) {
            cipherText[i] = (char) (cipherText[i] ^ (char) (i % 5 == 3?(char) 37:(i % 5 == 1?(char) 9:(i % 5 == 4?(char) 36:(i % 5 == 2?(char) 24:(char) 82)))));
        }
        return new String(cipherText).intern();
    }
}
