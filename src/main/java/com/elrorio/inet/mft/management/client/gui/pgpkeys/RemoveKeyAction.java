/*
 * Removes the selected key ring tab from the key ring panel after the user confirms.
 * actionPerformed reads the selected panel, gets its key name when it is a public or secret ring
 * tab, shows a confirmation naming that key, and calls removePanel only on approval. Any other
 * selection, including none, does nothing.
 */
package com.elrorio.inet.mft.management.client.gui.pgpkeys;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JPanel;

public class RemoveKeyAction extends ContextAction {

    private static final String[] labels = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    private final KeyRingPanel tabs;


    public RemoveKeyAction(EventContext context, KeyRingPanel tabs) {
        super(context, labels[1], labels[0]);
        Assert.notNull(tabs);
        this.tabs = tabs;
    }


    public void actionPerformed(ActionEvent event) {
        JPanel selectedPanel = tabs.getSelectedPanel();

        String name = getSelectedName(selectedPanel);

        // Short-circuiting means no confirmation is shown when no key name was found.
        if(name != null && confirmRemoval(name)) {
            tabs.removePanel(selectedPanel);
        }
    }


    /**
     * Returns null for any other panel type and for a null selection, since instanceof is false
     * for null.
     */
    private String getSelectedName(JPanel selectedPanel) {
        if(selectedPanel instanceof PublicKeyRingTab) {
            PublicKeyRingTab keyRingTab = (PublicKeyRingTab)selectedPanel;
            return keyRingTab.getKeyName();
        }

        if(selectedPanel instanceof SecretKeyRingTab) {
            SecretKeyRingTab keyRingTab = (SecretKeyRingTab)selectedPanel;
            return keyRingTab.getKeyName();
        }

        return null;
    }


    private boolean confirmRemoval(String name) {
        // Labels 2 and 3 configure the dialog, and the key name is passed to show.
        Confirmation confirmation = new Confirmation(context, labels[2], labels[3]);
        return confirmation.show(name);
    }


    // Decodes the masked string constants of this class.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input gets this extra XOR before decode.
            chars[0] ^= 0x5d;
        }
        return chars;
    }


    /**
     * The masks cycle through 87, 35, 107, 101 and 93 by index modulo 5; for example, index 3
     * gives mask 101.
     */
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 87;
                    break;
                case 1:
                    mask = 35;
                    break;
                case 2:
                    mask = 107;
                    break;
                case 3:
                    mask = 101;
                    break;
                default:
                    mask = 93;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
