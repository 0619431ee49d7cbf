/*
 * Swing action whose label comes from a string resource looked up through the event context. When
 * triggered, it applies the configuration returned by getDefaultConfiguration for the target panel
 * back to that same panel, using the panel's static helpers.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ApplyAction extends AbstractAction {

    private final WebDavConfigurationPanel target;

    private static final String label = xorDecode(toXorChars(""));

    public ApplyAction(EventContext context, WebDavConfigurationPanel target) {
        super(
                new StringResource(context, label).toString()
        );
        // The target is checked before it is stored, so a null panel fails at construction rather
        // than on the first click.
        Assert.notNull(target);
        this.target = target;
    }

    public void actionPerformed(ActionEvent e) {
        WebDavConfigurationPanel.applyConfiguration(target, WebDavConfigurationPanel.getDefaultConfiguration(target));
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) { // single-character strings get an extra XOR step
            chars[0] ^= 55;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value rolling key
    private static String xorDecode(char[] chars) {
        final int lg = chars.length;
        for (int i = 0; i < lg; i++)
            chars[i] ^= i % 5 == 0 ? 5 : i % 5 == 1 ? 108 : i % 5 == 2 ? 76 : i % 5 == 3 ? 46 : 55;
        // Interning returns the canonical instance, so the decoded label is shared with any equal
        // string.
        return new String(chars).intern();
    }
}
