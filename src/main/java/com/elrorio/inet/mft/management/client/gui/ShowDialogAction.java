/*
 * Opens a new InfoDialog each time the action fires and disposes of it once setVisible returns, so
 * no dialog is kept between uses.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class ShowDialogAction extends ContextAction {
    /**
     * The resource keys for the action's name and description, passed to ContextAction.
     */
    private static final String nameKey = decode(prepare(""));
    private static final String descriptionKey = decode(prepare(""));

    public ShowDialogAction(EventContext context) {
        super(context, nameKey, descriptionKey);
    }

    /**
     * The dialog is built with the event context held by the superclass. dispose frees its window
     * resources after setVisible returns.
     */
    public void actionPerformed(ActionEvent event) {
        InfoDialog dialog = new InfoDialog(context);
        dialog.setVisible(true);
        dialog.dispose();
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x30;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
