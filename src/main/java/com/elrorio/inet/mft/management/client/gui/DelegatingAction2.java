/*
 * Swing action whose trigger calls reloadDescriptor on the DomainPanel4 it was built with. The two
 * strings it passes to the ContextAction constructor, together with the context, are decoded once
 * when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class DelegatingAction2 extends ContextAction {
    private final DomainPanel4 owner;
    /**
     * Two entries, built at class load and passed by index to the superclass constructor.
     */
    private static final String[] resourceKeys = {xorDecode(xorChars("")), xorDecode(xorChars(""))};

    public DelegatingAction2(EventContext context, DomainPanel4 owner) {
        super(context, resourceKeys[0], resourceKeys[1]);
        // Rejects a null owner here, so actionPerformed can call it without a check.
        Assert.notNull(owner);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        owner.reloadDescriptor();
    }

    // first decoding step: single-character strings get an extra XOR
    private static char[] xorChars(String string) {
        // Length-one strings get one extra XOR; longer ones come back as copied chars, unchanged.
        char[] buf = string.toCharArray();
        if (buf.length == 1) {
            int n = 0;
            buf[n] = (char)(buf[n] ^ 34);
        }
        return buf;
    }

    // second decoding step: XOR with a repeating five-value key
    private static String xorDecode(char[] buf) {
        // XORs each char in place with the key for its index modulo 5, then interns the result.
        int i=0;
        for (int len=buf.length; i<len; ++i) {
            char c = buf[i];
            switch (i % 5) {
                case 0: {
                    c = (char)(c ^ 28);
                    break;
                }
                case 1: {
                    c = (char)(c ^ 18);
                    break;
                }
                case 2: {
                    c = (char)(c ^ 48);
                    break;
                }
                case 3: {
                    c = (char)(c ^ 12);
                    break;
                }
                default: {
                    c = (char)(c ^ 34);
                }
            }
            buf[i] = c;
        }
        return new String(buf).intern();
    }
}
