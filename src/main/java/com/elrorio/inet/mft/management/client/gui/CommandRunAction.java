/*
 * Runs a named service command with the current value of a SpinnerPanel as its parameter and
 * writes the result back into that same panel. The command goes through
 * ServiceTaskRunner.execute15, and the address of the returned result becomes the panel's new
 * text. Any Throwable, runtime errors included, is reported by firing an ErrorEvent in the
 * action's context instead of reaching Swing.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class CommandRunAction extends ContextAction {

    /**
     * Label and description handed to the ContextAction constructor; both are built once at class
     * load by xorDecode.
     */
    private final static String actionName = xorDecode(xorChars(""));
    private final static String actionDescription = xorDecode(xorChars(""));

    private final String commandName;
    private final SpinnerPanel parameterHolder;

    public CommandRunAction(EventContext context, String commandName, SpinnerPanel parameterHolder) {
        super(context, actionName, actionDescription);

        Assert.notNull(commandName);
        this.commandName = commandName;
        Assert.notNull(parameterHolder);
        this.parameterHolder = parameterHolder;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // The panel is read for the parameter before the call and written only after it
            // returns, so a failing command leaves the panel text as it was.
            String response = new ServiceTaskRunner(
                    context, commandName, parameterHolder.getValue()).execute15().getAddress();
            parameterHolder.setText(response);
        } catch (Throwable ex) {
            ErrorEvent errorEvent = new ErrorEvent(context, ex, true);
            errorEvent.fire();
        }
    }

    /**
     * Only a string of exactly one character is changed, by XORing that character with 42; any
     * other length is returned as its plain char array.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] = (char)(chars[0] ^ 42);
        return chars;
    }

    /**
     * Works in place on the given array: each char is XORed with a key chosen by its index modulo
     * 5 from a fixed five-entry cycle, and the result is interned so equal texts share one String
     * instance.
     */
    private static String xorDecode(char[] chars) {
        char[] original = chars;
        for (int i = 0, len = original.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 77; break;
                case 1: key = 113; break;
                case 2: key = 46; break;
                case 3: key = 97; break;
                default: key = 42; break;
            }
            original[i] ^= key;
        }
        return new String(original).intern();
    }
}
