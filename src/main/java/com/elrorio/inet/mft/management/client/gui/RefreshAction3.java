/*
 * Context action that asks its ServiceTabPanel owner to refresh its editor each time it is
 * performed. Its two display strings come from a static table built once, when the class is
 * initialized.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class RefreshAction3 extends ContextAction {
    private final ServiceTabPanel owner;
    private static final String[] strings = new String[] {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };

    public RefreshAction3(EventContext context, ServiceTabPanel owner) {
        super(context, strings[0], strings[1]);
        Assert.notNull(owner);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.refreshEditor();
    }

    // Decodes an obfuscated string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] ^= 0x1a;
        return chars;
    }

    /**
     * Each character is XORed with the key character at its index modulo five. The result is
     * interned, so equal constants share one String instance.
     */
    private static String xorDecode(char chars[]) {
        for(int i = 0; i < chars.length; i++)
            chars[i] = (char)(chars[i] ^ ")\023hD\032"
                       .charAt(i % 5));

        return (new String(chars)).intern();
    }
}
