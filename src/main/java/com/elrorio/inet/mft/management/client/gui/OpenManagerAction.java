/*
 * Menu action bound to Ctrl+O. It runs a StartupTask, then an ExecuteAllAction against the domain
 * registry passed in, and reports any failure as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.DomainTabRegistry;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

final class OpenManagerAction extends ContextAction {

    private static final String nameKey = fromXorChars(toXorChars(""));
    private static final String tooltipKey = fromXorChars(toXorChars(""));

    private final DomainTabRegistry managerContext;

    public OpenManagerAction(EventContext context, DomainTabRegistry managerContext) {
        super(context, nameKey, tooltipKey);
        // Registers Ctrl+O as the accelerator.
        setAccelerator(KeyEvent.VK_O, KeyEvent.CTRL_MASK);
        Assert.notNull(managerContext);
        this.managerContext = managerContext;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // run7 must finish first; if it throws, ExecuteAllAction is skipped. The follow-up
            // action gets a null event.
            new StartupTask(context).run7();
            new ExecuteAllAction(context, managerContext).actionPerformed(null);
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    // Decodes a string stored with a repeating five-value XOR key.
    private static String fromXorChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // The key index cycles with i % 5.
            chars[i] ^= ((char[]) new char[] { 0x67, 0x38, 0x54, 0x56, 0x6F })[i % 5];
        }
        return new String(chars).intern();
    }

    /**
     * toCharArray gives a new array; only a one-character input is pre-XORed, with 111.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 111;
        }
        return chars;
    }
}
