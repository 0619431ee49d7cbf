/*
 * Action that asks a DomainTriggersPanel to save its triggers. messages[1] and messages[0] go to
 * the ContextAction constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class ShutdownAction extends ContextAction {

    private static final String[] messages = {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))
    };

    /**
     * Required to be non-null; the only target of this action.
     */
    private final DomainTriggersPanel server;

    public ShutdownAction(EventContext context, DomainTriggersPanel server) {
        super(context, messages[1], messages[0]);
        Assert.notNull(server);
        this.server = server;
    }

    public void actionPerformed(ActionEvent event) {
        // Exceptions are not caught here; they go to whoever fired the action.
        server.saveTriggers();
    }

    // Decodes a string stored with a repeating five-value XOR key.
    private static String fromXorChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // The key index cycles with i % 5.
            chars[i] ^= ((char[]) new char[] { 0x13, 0x13, 0x5C, 0x2C, 0x2 })[i % 5];
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String text) {
        // toCharArray gives a new array; only a one-character input is pre-XORed, with 2.
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 2;
        }
        return chars;
    }
}
