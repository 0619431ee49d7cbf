/*
 * After the user confirms, runs a ConnectionTestAction for the named item, waits for it to finish,
 * and then removes that item's tab from the DomainTabRegistry. The confirmation shows the item
 * name, and declining does nothing. Any Throwable from the task or from the tab removal is fired
 * as an ErrorEvent, so if the task fails the tab stays in place.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.DomainTabRegistry;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

final class DeleteItemAction extends ContextAction {
    private static final String nameKey;
    private static final String titleKey = decode(prepare(""));
    private static final String questionKey = decode(prepare(""));
    private static final String confirmTitleKey;

    /**
     * Used three ways: as the confirmation argument, as the name the task runs for, and as the key
     * for removing the tab.
     */
    private final String itemName;
    private final DomainTabRegistry handler;

    static {
        nameKey = decode(prepare(""));
        confirmTitleKey = decode(prepare(""));
    }

    public DeleteItemAction(EventContext context, String itemName, DomainTabRegistry handler) {
        super(context, nameKey, titleKey);
        Assert.notNull(itemName);
        this.itemName = itemName;
        Assert.notNull(handler);
        this.handler = handler;
    }

    /**
     * The tab is removed only after runAndWait returns, so it is removed only when the task
     * finished without throwing.
     */
    public void actionPerformed(ActionEvent event) {
        if (!confirm()) {
            return;
        }
        try {
            new ConnectionTestAction(context, itemName).runAndWait();
            handler.removeTab(itemName);
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    /**
     * Returns the user's answer. questionKey and confirmTitleKey supply the message and the title,
     * and itemName fills the message.
     */
    private boolean confirm() {
        return new Confirmation(context, questionKey, confirmTitleKey).show(itemName);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6d;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
