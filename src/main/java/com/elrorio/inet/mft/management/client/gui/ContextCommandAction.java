/*
 * Context-menu action whose name and description are resolved once at class load. It forwards
 * every trigger to the editor panel's replaceSelected method and keeps no state besides that
 * handler.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class ContextCommandAction extends ContextAction {

    private static final String name;
    private static final String description = xorDecode(toXorChars(""));

    static {
        // This is assigned in the static block, so the name is ready before the first constructor
        // call passes it to the superclass.
        name = xorDecode(toXorChars(""));
    }

    private ExpressionEditorPanel2 handler;

    public ContextCommandAction(EventContext context, ExpressionEditorPanel2 handler) {
        super(context, name, description);
        Assert.notNull(handler);
        this.handler = handler;
    }

    public void actionPerformed(ActionEvent e) {
        handler.replaceSelected();
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) { // single-character strings get an extra XOR step
            chars[0] ^= 86;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value rolling key
    private static String xorDecode(char[] chars) {
        final int lg = chars.length;
        // Decoding works in place on the array produced by toXorChars, so each call needs its own
        // fresh array.
        for (int i = 0; i < lg; i++)
            chars[i] ^= i % 5 == 0 ? 51 : i % 5 == 1 ? 41 : i % 5 == 2 ? 93 : i % 5 == 3 ? 24 : 86;
        return new String(chars).intern();
    }
}
