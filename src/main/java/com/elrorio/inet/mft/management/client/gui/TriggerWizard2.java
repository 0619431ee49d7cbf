/*
 * Three-step wizard that builds a Trigger from an event step, an expression step and an
 * action-contexts step. When the user leaves the event step with an event class different from the
 * last one seen, the expression step is reset and retargeted to that class. The contexts step is
 * retargeted too and its contexts cleared, so choices made for an earlier class are not carried
 * over. createTrigger reads the final values from all three steps.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.AbstractWizard;
import com.elrorio.util.resources.StringResource;

import java.awt.Dimension;

import javax.swing.JComponent;

final class TriggerWizard2 extends AbstractWizard {
	
    private static final String titleKey = xorDecode(toXorChars(""));
    private static final Dimension windowSize = new Dimension(700,  530);

    /**
     * Null until the first advance past the event step; any later class that differs from it
     * counts as a change.
     */
    private Class currentEventClass;
    private final TriggerEditPanel eventStep;
    private final ExpressionEditorPanel2 expressionStep;
    private final ActionContextsPanel contextsStep;

    
	public TriggerWizard2(EventContext eventContext) {
        // A blank title is set here and replaced once the steps exist, because getTitle counts
        // them.
        super(null, "", eventContext);
        eventStep = new TriggerEditPanel(context);
        addStep(eventStep);
        expressionStep = new ExpressionEditorPanel2(context);
        addStep(expressionStep);
        contextsStep = new ActionContextsPanel(context);
        addStep(contextsStep);
        super.setTitle(getTitle());
        // Packing is off so the fixed 700x530 size is kept.
        super.packed = false;
        super.setSize(windowSize);
    }

    public String getTitle() {
        Object args[] = new Object[2];
        // currentItem is zero-based, so on the first of three steps the arguments are 1 and 3.
        Integer integer = currentItem + 1;
        args[0] = integer;
        args[1] = new Integer(steps.size());
        return (new StringResource(context, titleKey)).toString(args);
    }

    public Trigger createTrigger() {
        Trigger trigger = new Trigger();
        trigger.setName(eventStep.getName());
        trigger.setEventClass(eventStep.getEventClass());
        trigger.setDescription(eventStep.getDescription());
        trigger.setExpression(expressionStep.getExpression());
        trigger.setContexts(contextsStep.getActionContexts());
        trigger.setAllowErrorEvent(eventStep.isAllowErrorEvent());
        return trigger;
    }

    protected void nextItem() {
        // equals is called on the event step's class, so that must be non-null; a null
        // currentEventClass on the first pass compares unequal and triggers the reset.
        if ((JComponent)steps.get(currentItem) == eventStep &&
            !eventStep.getEventClass().equals(currentEventClass)) {
            currentEventClass = eventStep.getEventClass();
            expressionStep.setType(currentEventClass);
            expressionStep.reset();
            contextsStep.setObjectClass(currentEventClass);
            // An empty array drops contexts chosen for the previous event class.
            contextsStep.setActionContexts(new ActionContext[0]);
        }
        // Advancing happens after retargeting, so the next step already has the new type.
        super.nextItem();
    }

	// Decodes a string constant stored XOR-masked.
	private static char[] toXorChars(String string) {
		char chars[] = string.toCharArray();
		if (chars.length == 1)
			chars[0] ^= '>';
		return chars;
	}

	/**
	 * XORs each char in place with a key that repeats every five positions (chosen by i % 5), then
	 * returns the interned string.
	 */
	private static String xorDecode(char chars[]) {
		for (int i = 0; i < chars.length; i++) {
			char key;
			switch (i % 5) {
			case 0: // '\0'
				key = '\177';
				break;

			case 1: // '\001'
				key = '}';
				break;

			case 2: // '\002'
				key = 'G';
				break;

			case 3: // '\003'
				key = '\016';
				break;

			default:
				key = '>';
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}

		return (new String(chars)).intern();
	}
}
