/*
 * Context action whose name and description come from the decoded constants. When performed, it
 * calls reset on the ExpressionEditorPanel2 given to the constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class ActivateAction extends ContextAction {

    private static final String name = xorDecode(xorChars(""));
    private static final String description = xorDecode(xorChars(""));

    /**
     * The constructor rejects null, so actionPerformed can call reset without a check.
     */
    private ExpressionEditorPanel2 command;

    public ActivateAction(EventContext context, ExpressionEditorPanel2 command) {
        super(context, name, description);
        Assert.notNull(command);
        this.command = command;
    }

    @Override
	public void actionPerformed(ActionEvent event) {
        command.reset();
    }

	/**
	 * Flips the character with a fixed key only when the input is exactly one char long. Any other
	 * input passes to xorDecode unchanged.
	 */
	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray(); if (chars.length == 1) chars[0] ^= 0x62; return chars;
	}

	private static String xorDecode(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++)
			chars[i] ^= (i % 5 == 0 ? 0x0a : i % 5 == 1 ? 0x6e : i % 5 == 2 ? 0x46 : i % 5 == 3 ? 0x56 : 0x62);
		return new String(chars).intern();
	}

}
