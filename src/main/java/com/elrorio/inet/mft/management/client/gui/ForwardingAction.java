/*
 * An action whose only effect is to call restoreDescription on the DomainTab it was built with.
 * Its name and description come from a two-element labels array that is built at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class ForwardingAction extends ContextAction {
    private final DomainTab target;
    private static final String[] labels = new String[]{xorDecode(xorChars("")), xorDecode(xorChars(""))};

    public ForwardingAction(EventContext context, DomainTab domainTab) {
        // The second label becomes the action name and the first becomes its description.
        super(context, labels[1], labels[0]);
        Assert.notNull(domainTab);
        this.target = domainTab;
    }

    public void actionPerformed(ActionEvent e) {
        this.target.restoreDescription();
    }

    /**
     * Changes the text only when it is exactly one character long, by XORing it with 50.
     */
    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 50;
        }

        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String xorDecode(char[] bytes) {
        // Each character is XORed with a key chosen by its index modulo 5, and the result is
        // interned.
        int n = bytes.length;

        for (int i = 0; i < n; ++i) {
            int j = i % 5;
            char c = ' ';
            switch (j) {
                case 0:
                    c = 'J';
                    break;
                case 1:
                    c = 'S';
                    break;
                case 2:
                    c = 7;
                    break;
                case 3:
                    c = ']';
                    break;
                default:
                    c = '2';
            }

            bytes[i] ^= c;
        }

        return (new String(bytes)).intern();
    }
}
