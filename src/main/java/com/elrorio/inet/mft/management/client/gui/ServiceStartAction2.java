/*
 * When its DbStoreServicePanel reports valid input, runs a ServiceConfigTask2 for the panel's
 * service and then shows a success notification; any Throwable from the task is reported through
 * an ErrorEvent instead, and no notification appears. Its name, description and notification texts
 * are built once in the static initializer by passing character arrays through toXorChars and then
 * xorDecode.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

class ServiceStartAction2 extends ContextAction {
    private static final String successTitle;
    private static final String successMessage;
    private static final String actionDescription;
    private static final String actionName;
    private final DbStoreServicePanel serviceSelector;

    static {
        successTitle = xorDecode(toXorChars(""));
        successMessage = xorDecode(toXorChars(""));
        actionDescription = xorDecode(toXorChars(""));
        actionName = xorDecode(toXorChars(""));
    }

    public ServiceStartAction2(EventContext eventContext,
            DbStoreServicePanel serviceSelector) {
        super(eventContext, actionName, actionDescription);
        this.serviceSelector = serviceSelector;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Invalid input ends the action before the service is read or any task runs.
        if (!this.serviceSelector.isCorrect())
            return;

        ServiceDescriptor service = this.serviceSelector.getService();
        try {
            // The success notification is reached only if runTask returns without throwing.
            new ServiceConfigTask2(this.context, service).runTask();
            new Notification(this.context, successTitle, successMessage, 1)
                    .show();
        } catch (Throwable throwable) {
            new ErrorEvent(this.context, throwable, true).fire();
        }
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input has its character XORed with a fixed key; empty or longer
            // input is returned unchanged.
            chars[0] = (char) (chars[0] ^ ' ');
        }
        return chars;
    }

    // XORs each character with a key chosen by its position
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int xorValue = switch (i % 5) {
                case 0 -> 84;
                case 1 -> 68;
                case 2 -> 108;
                case 3 -> 89;
                default -> 32;
            };
            chars[i] = (char) (chars[i] ^ xorValue);
        }
        // Interned so equal results share one String instance.
        return new String(chars).intern();
    }

}
