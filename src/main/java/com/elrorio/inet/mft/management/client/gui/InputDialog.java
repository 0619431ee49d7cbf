/*
 * Shows a StandardDialog with no owner window and a CredentialsPanel as its content. Its title is
 * looked up through StringResource from titleText. After the dialog closes, the two getters read
 * the entered username and password from that panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

public class InputDialog extends StandardDialog {

    public InputDialog(EventContext context) {
        super(null, new StringResource(context, titleText).toString(), new CredentialsPanel(context), context);
    }

    public String getFirstValue() {
        // The cast relies on content still being the CredentialsPanel passed by the constructor.
        return ((CredentialsPanel) content).getUsername();
    }

    public String getSecondValue() {
        return ((CredentialsPanel) content).getPassword();
    }

    // Decodes the string constants of this class.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x77;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Class initialization sets this field before any constructor can run, even though it is
     * declared after the methods.
     */
    private static final String titleText = decode(prepare(""));

}
