/*
 * A dialog that holds an IpAccessRulePanel, either for a new rule or, with the two-argument
 * constructor, for editing a given rule. getRule reads the rule back from the panel. Both titles
 * come from string resources.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

final class IpAccessRuleDialog extends StandardDialog {

    private static final String titleKey = decodeXor(toXorChars(""));
    private static final String editTitleKey = decodeXor(toXorChars(""));
    private final IpAccessRulePanel panel;

    public IpAccessRuleDialog(EventContext context) {
        // The panel has to be created inside the super call, so it is fetched back through
        // getContent. The cast needs getContent to return that same panel.
        super(null, new StringResource(context, titleKey).toString(), new IpAccessRulePanel(context), context);
        this.panel = (IpAccessRulePanel) getContent();
    }

    public IpAccessRuleDialog(EventContext context, IPAccessRule rule) {
        this(context);
        // Replaces the title set by this(context) and fills the panel with the rule to edit.
        StringResource editTitle = new StringResource(context, editTitleKey);
        setTitle(editTitle.toString());
        panel.setRule(rule);
    }

    public IPAccessRule getRule() {
        return panel.getRule();
    }

    // First decoding step for obfuscated string constants.
    private static char[] toXorChars(java.lang.String value) {
        char[] c = value.toCharArray();
        // A one-character value is XORed here and then again with the index-0 key in decodeXor.
        if (c.length == 1) c[0] = (char) (c[0] ^ '\t');
        return c;
    }

    private static java.lang.String decodeXor(char[] data) {
        for (int i = 0, l = data.length; i < l; i++) {
            // Keys repeat with the index mod 5; the result is interned.
            data[i] = (char) (data[i] ^
                    (i % 5 == 0 ? 5 :
                            (i % 5 == 1 ? 98 :
                                    (i % 5 == 2 ? 29 : (i % 5 == 3 ? 105 : 9)))));
        }
        return new java.lang.String(data).intern();
    }
}
