/*
 * A standard dialog, created with no parent window, that wraps a CredentialsPanel and exposes the
 * user name and password typed into it. Its title is a string resource looked up through the event
 * context when the dialog is built.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

class CredentialsDialog extends StandardDialog {
    private static final String titleKey = decode(prepare(""));

    public CredentialsDialog(EventContext context) {
        super(null, new StringResource(context, titleKey).toString(), new CredentialsPanel(context), context);
    }

    /**
     * Reads straight from the panel, so the result is whatever the field holds when this is
     * called; read it after the dialog has closed to get what the user entered.
     */
    public String getUsername() {
        return ((CredentialsPanel) content).getUsername();
    }

    /**
     * The cast of content back to CredentialsPanel holds because the constructor always passes one
     * to the superclass.
     */
    public String getPassword() {
        return ((CredentialsPanel) content).getPassword();
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x51;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
