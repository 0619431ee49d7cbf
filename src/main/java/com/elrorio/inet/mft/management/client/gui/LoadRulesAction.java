/*
 * Fetches the IP access rules for the panel's name with a blocking AccessRulesFetchTask and passes
 * them to the panel. Any failure, whether from the fetch or from setRules, is fired as an
 * ErrorEvent instead of propagating.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class LoadRulesAction extends ContextAction {

    //
    // Fields
    //

    private static final String nameKey = xorDecode(xorChars(""));
    private static final String descriptionKey = xorDecode(xorChars(""));

    /**
     * The panel supplies the name used in the query and also receives the fetched rules.
     */
    private final IPAccessPanel panel;

    //
    // Init
    //

    public LoadRulesAction(EventContext context, IPAccessPanel panel) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(panel);
        this.panel = panel;
    }

    //
    // ActionListener implementation
    //

    public void actionPerformed(ActionEvent e) {

        try {

            // The name is read from the panel on each invocation, so the fetch targets the panel's
            // current name.
            AccessRulesFetchTask task = new AccessRulesFetchTask(context, panel.getName());
            IPAccessRule[] rules = task.runAndWait().getRules2();
            panel.setRules(rules);

        } catch(Throwable e1) {
            new ErrorEvent(context, e1, true).fire();
        }

    }

    //
    // Private operations
    //

    private static String xorDecode(char[] cs) {
        for(int i = 0, k = cs.length; i < k; ++i) {
            // Each char is XORed with one of five values chosen by its index modulo 5.
            cs[i] = (char)(cs[i] ^ (char)((i % 5 == 0) ? 70 : (i % 5 == 1) ? 104 : (i % 5 == 2) ? 9 : (i % 5 == 3) ? 5 : 121));
        }

        return new String(cs).intern();
    }

    private static char[] xorChars(String s) {
        char[] cs = s.toCharArray();

        // A one-char input is pre-XORed with the index-4 value of the decode cycle.
        if (cs.length == 1) {
            cs[0] ^= 0x79;
        }

        return cs;
    }

}
