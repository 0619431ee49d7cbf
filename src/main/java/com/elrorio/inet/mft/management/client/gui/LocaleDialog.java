/*
 * Dialog that shows a LocaleSelectionPanel for the given locales and reports the user's choice.
 * The panel is passed to the StandardDialog constructor and then read back through getContent, so
 * getSelectedLocale can delegate to it. The title comes from a StringResource, and the size is
 * fixed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

import java.awt.Dimension;
import java.util.Locale;

public final class LocaleDialog extends StandardDialog {

    private static final String title =
        decodeXor(toXorChars(""));

    private static final Dimension size = new Dimension(350, 240);

    private final LocaleSelectionPanel content;

    public LocaleDialog(EventContext context, Locale[] locales) {
        // The first argument, the owner, is passed as null.
        super(null, new StringResource(context, title).toString(),
                new LocaleSelectionPanel(context, locales), context);

        // This cast holds because the constructor itself supplied a LocaleSelectionPanel as the
        // content.
        content = (LocaleSelectionPanel)getContent();

        // The fixed 350 by 240 size is applied once the base dialog has been built.
        setSize(size);
    }

    public Locale getSelectedLocale() {
        return content.getSelectedLocale();
    }

    /**
     * Only an input of exactly one character is XORed with 0x51 here.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x51;
        }
        return chars;
    }

    // XORs every character with a five-value rotating key.
    private static String decodeXor(char[] chars) {
        // The key is chosen by i % 5. For example, index 4 gives key 81 and index 5 starts the
        // cycle again with key 92.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
