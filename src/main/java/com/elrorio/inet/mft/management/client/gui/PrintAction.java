/*
 * Action that prints a given component through PrintableComponent and reports a printer failure to
 * the user as a Notification. The action's title and label, and the error title and message, are
 * strings built once when the class loads. The constructor rejects a null component, so every
 * firing has a component to print.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.PrintableComponent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;

final class PrintAction extends ContextAction {

    private static final String printTitle = xorDecode(xorChars(""));
    private static final String printLabel = xorDecode(xorChars(""));
    private static final String printErrorTitle = xorDecode(xorChars(""));
    private static final String printErrorMessage = xorDecode(xorChars(""));
    private final Component component;

    public PrintAction(EventContext context, Component component) {
        super(context, printTitle, printLabel);
        Assert.notNull(component);
        this.component = component;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            // Only PrinterException is caught, so any other exception thrown while printing
            // propagates to the caller of actionPerformed.
            PrintableComponent.print(component);
        } catch (PrinterException e) {
            new Notification(context, printErrorTitle, printErrorMessage).show();
        }

    }

    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            // A single-character string is XORed once more with 116 here; any other length passes
            // through unchanged.
            chars[0] ^= 116;
        }
        return chars;
    }

    // Restores an obfuscated string constant with a rotating XOR key.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int value = chars[i];
            // The keys cycle through 20, 41, 78, 99 and 116 by index mod 5, so index 5 uses 20
            // again.
            int key = ((i % 5 == 0) ? 20 :
                    (i % 5 == 1) ? 41 :
                            (i % 5 == 2) ? 78 :
                                    (i % 5 == 3) ? 99 : 116);
            value ^= key;
            chars[i] = (char)value;
        }
        return new String(chars).intern();
    }
}
