/*
 * Item listener that keeps a TriggerEditPanel's allow-error check box in step with its event class
 * combo. When the selected item equals the class named by targetClassName, the check box is
 * disabled and cleared. Any other selection enables it and keeps its previous state. That class is
 * loaded on first use and cached in TriggerEditPanel.cachedClass, a field shared with its other
 * users.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class DependentCheckListener implements ItemListener {
    private final TriggerEditPanel owner;
    private static final String targetClassName = decodeString(decodeChars(""));

    private DependentCheckListener(TriggerEditPanel owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent event) {
        // The combo must have a selection, since getSelectedItem() is dereferenced; equals against
        // a Class matches only when the combo item is that same Class.
        boolean dependent = !TriggerEditPanel.getEventClassCombo(owner).getSelectedItem().equals(
                TriggerEditPanel.cachedClass != null
                        ? TriggerEditPanel.cachedClass : (TriggerEditPanel.cachedClass = TriggerEditPanel.loadClass(targetClassName)));
        TriggerEditPanel.getAllowErrorCheckBox(owner).setEnabled(dependent);
        // Read before setSelected, so an enabled box keeps the user's choice while a disabled one
        // is forced off.
        boolean previouslySelected = TriggerEditPanel.getAllowErrorCheckBox(owner).isSelected();
        TriggerEditPanel.getAllowErrorCheckBox(owner).setSelected(previouslySelected && dependent);
    }

    /**
     * Package-visible entry point that passes over the Placeholder and delegates to the private
     * constructor.
     */
    DependentCheckListener(TriggerEditPanel triggerEditPanel, Placeholder placeholder) {
        this(triggerEditPanel);
    }

    // first decoding step: single-character strings get an extra XOR
    private static char[] decodeChars(String string) {
        // Length-one strings get one extra XOR; others are returned as copied chars.
        char[] buf = string.toCharArray();
        if (buf.length == 1) {
            int n = 0;
            buf[n] = (char)(buf[n] ^ 60);
        }
        return buf;
    }

    // second decoding step: XOR with a repeating five-value key
    private static String decodeString(char[] buf) {
        // Position-keyed XOR over the array in place, index modulo 5 choosing the key, with the
        // result interned.
        int i=0;
        for (int len=buf.length; i<len; ++i) {
            char c = buf[i];
            switch (i % 5) {
                case 0: {
                    c = (char)(c ^ 55);
                    break;
                }
                case 1: {
                    c = (char)(c ^ 5);
                    break;
                }
                case 2: {
                    c = (char)(c ^ 60);
                    break;
                }
                case 3: {
                    c = (char)(c ^ 50);
                    break;
                }
                default: {
                    c = (char)(c ^ 60);
                }
            }
            buf[i] = c;
        }
        return new String(buf).intern();
    }

}
