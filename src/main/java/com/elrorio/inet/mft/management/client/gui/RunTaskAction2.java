/*
 * Runs a StartServiceTask with the owning DomainTab's name and description. If the task succeeds,
 * the tab saves its description. Any failure is fired as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class RunTaskAction2 extends ContextAction {
    
    private final DomainTab owner;

    public RunTaskAction2(EventContext context, DomainTab owner) {
        super(context, strings[0], strings[1]);
        Assert.notNull(owner);
        this.owner = owner;
    }

    @Override
	public void actionPerformed(ActionEvent event) {
        // The description is read once, before the task runs, so the task receives the text as it
        // was when the action fired.
        String description = owner.getDescription();
        try {
            new StartServiceTask(context, owner.getName(), description).runAndCheck();
            // Reached only when runAndCheck returns normally, so a failed task leaves the
            // description unsaved.
            owner.saveDescription();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    /**
     * Entries 0 and 1 are the action name and description passed to super.
     */
    private static final String[] strings = new String[] {
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

	/**
	 * Flips the character with a fixed key only when the input is exactly one char long. Any other
	 * input passes through unchanged.
	 */
	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray(); if (chars.length == 1) chars[0] ^= 0x4c; return chars;
	}

	private static String xorDecode(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++)
			chars[i] ^= (i % 5 == 0 ? 0x23 : i % 5 == 1 ? 0x45 : i % 5 == 2 ? 0x74 : i % 5 == 3 ? 0x74 : 0x4c);
		return new String(chars).intern();
	}

}
