/*
 * Runs a StatisticsAction for the domain tabs held by a DomainTabRegistry and is bound to Ctrl+R.
 * actionPerformed fetches the current tabs on each call and invokes a fresh StatisticsAction for
 * each tab name, passing a null event.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.DomainTab;
import com.elrorio.inet.mft.management.client.DomainTabRegistry;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

final class ExecuteAllAction
        extends ContextAction {

    private static final String description = xorDecode(xorChars(""));
    private static final String name = xorDecode(xorChars(""));
    private static final String shortcutKey =
            xorDecode(xorChars(""));

    private final DomainTabRegistry clientSource;

    public ExecuteAllAction(
            EventContext eventContext, DomainTabRegistry clientSource
    ) {
        super(eventContext, name, description);
        // The Ctrl+R keystroke is stored as an action value under the key held in shortcutKey.
        putValue(shortcutKey, KeyStroke.getKeyStroke(KeyEvent.VK_R,
                InputEvent.CTRL_MASK));
        Assert.notNull(clientSource);
        this.clientSource = clientSource;
    }

    public void actionPerformed(ActionEvent e) {
        // The flag is read once before the loop, and when it is nonzero only the first tab is
        // processed; with three tabs and stopFlag 1, one StatisticsAction runs.
        int i = MainFrame.stopFlag;
        DomainTab[] tabs = clientSource.getTabs();
        int j = 0;
        // An empty tab array runs nothing.
        while (j < tabs.length) {
            new StatisticsAction(context, tabs[j].getName()).actionPerformed(null);
            j++;
            if (i != 0) break;
        }
    }

    /**
     * Only a one-character input is pre-XORed with '|', so that char is XORed twice in total.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ '|');
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index modulo 5 (79, 60, 115, 57, '|'); index 3,
     * for example, uses 57.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, s = chars.length; i < s; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 79 :
                    (i % 5 == 1 ? 60 :
                            (i % 5 == 2 ? 115 :
                                    (i % 5 == 3 ? 57 :
                                            (char) '|')))));
        }
        return new String(chars).intern();
    }


}
