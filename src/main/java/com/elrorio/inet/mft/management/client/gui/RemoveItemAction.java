/*
 * Removes the entry selected in a KeyStorePanel after the user agrees in a Confirmation dialog.
 * The entry's name is passed to that dialog. Nothing happens when no entry is selected or when the
 * confirmation returns false.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

final class RemoveItemAction extends ContextAction {

    private static final String nameKey;
    private static final String descriptionKey;
    private static final String confirmTitle;
    /**
     * The title and message keys are used to build a Confirmation each time the action runs.
     */
    private static final String confirmMessage = xor(toXorChars(""));

    static {
        nameKey = xor(toXorChars(""));
        confirmTitle = xor(toXorChars(""));
        descriptionKey = xor(toXorChars(""));
    }

    /**
     * Panel that both supplies the selected entry and performs the removal.
     */
    private final KeyStorePanel items;

    public RemoveItemAction(EventContext context, KeyStorePanel items) {
        super(context, nameKey, descriptionKey);

        Assert.notNull(items);
        this.items = items;
    }

    public void actionPerformed(ActionEvent e) {
        Item entry = items.getSelectedEntry();

        if (entry == null) {
            return;
        }

        // Removal happens only when confirm returns true. A false result leaves the panel
        // untouched.
        if (confirm(entry.getName())) {
            items.removeEntry(entry);
        }
    }

    private boolean confirm(String alias) {
        // A new Confirmation is built on every call, and the alias is the argument to show.
        return new Confirmation(context, confirmTitle, confirmMessage).show(alias);
    }

    // Prepares an encoded string key for decoding.
    private static char[] toXorChars(String in) {
        char[] chars;

        // The array is a copy of the input. A single character is XORed with 3 before xor applies
        // its position key.
        chars = in.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 3;
        }

        return chars;
    }

    // Decodes an encoded string key with a repeating five-value XOR key.
    private static String xor(char[] chars) {
        char[] data;
        int length;
        int index;
        int position;
        int value;
        int key;

        data = chars;
        length = data.length;

        // Index 9 falls on position 4, the default branch, and uses key 3.
        for (index = 0; length > index; index++) {
            position = index % 5;
            value = data[index];
            key = 3;
            switch (position) {
                case 0: { key = 93; break; }
                case 1: { key = 119; break; }
                case 2: { key = 2; break; }
                case 3: { key = 59; break; }
                default: { key = 3; break; }
            }
            data[index] = (char)(value ^ key);
        }

        return new String(data).intern();
    }

}
