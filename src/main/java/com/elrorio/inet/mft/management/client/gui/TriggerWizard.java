/*
 * Edits a trigger in three wizard steps: name, event class and description; a condition expression
 * typed against the event class; and the action contexts for that class. The constructor fills
 * each step from the given trigger, and buildTrigger reads all three back into a new Trigger. If
 * the first step is left with a different event class, nextItem resets the expression and empties
 * the action contexts, since both were set up for the old class. The title shows the current step
 * number and the step count.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.AbstractWizard;
import com.elrorio.util.resources.StringResource;

import java.awt.Dimension;

final class TriggerWizard extends AbstractWizard {

    private static final String titleFormat = decodeXor(toXorChars(""));
    private static final Dimension WIZARD_SIZE = new Dimension(700, 530);

    /**
     * Holds the event class the later steps are currently set up for; nextItem compares it with
     * the first step's choice to detect a change.
     */
    private Class eventClass;

    private final TriggerEditPanel      infoStep;
    private final ExpressionEditorPanel2 expressionStep;
    private final ActionContextsPanel   contextStep;


    /**
     * The trigger must be non-null; its event class sets up the expression and action context
     * steps before they are added.
     */
    public TriggerWizard(EventContext context, Trigger trigger) {
        super(null, "", context);

        this.eventClass = trigger.getEventClass();

        infoStep = new TriggerEditPanel(this.context);
        infoStep.setTrigger(trigger);
        addStep(infoStep);

        expressionStep = new ExpressionEditorPanel2(this.context);
        expressionStep.setType(eventClass);
        expressionStep.setExpression(trigger.getExpression());
        addStep(expressionStep);

        contextStep = new ActionContextsPanel(this.context);
        contextStep.setObjectClass(eventClass);
        contextStep.setActionContexts(trigger.getContexts());
        addStep(contextStep);

        this.setTitle(getTitle());
        this.packed = false;
        this.setSize(WIZARD_SIZE);
    }

    /**
     * Passes the one-based current step and the total step count to the format, so currentItem 1
     * of 3 steps gives the parameters 2 and 3.
     */
    public String getTitle() {
        Object[] parameters = new Object[]{new Integer(currentItem + 1), new Integer(steps.size())};
        return new StringResource(context, titleFormat).toString(parameters);
    }

    public Trigger buildTrigger() {
        Trigger trigger = new Trigger();
        trigger.setName(infoStep.getTriggerName());
        trigger.setEventClass(infoStep.getEventClass());
        trigger.setDescription(infoStep.getDescription());
        trigger.setExpression(expressionStep.getExpression());
        trigger.setContexts(contextStep.getActionContexts());
        trigger.setAllowErrorEvent(infoStep.isAllowErrorEvent());
        return trigger;
    }

    /**
     * Only when moving on from the info step with an event class that differs from eventClass is
     * the expression step retyped and reset and the contexts emptied. The info step's class must
     * be non-null, as equals is called on it, and super.nextItem runs in every case.
     */
    protected void nextItem() {
        if (steps.get(currentItem) == infoStep && !infoStep.getEventClass().equals(eventClass)) {
            this.eventClass = infoStep.getEventClass();
            expressionStep.setType(eventClass);
            expressionStep.reset();

            contextStep.setObjectClass(eventClass);
            contextStep.setActionContexts(new ActionContext[0]);
        }
        super.nextItem();
    }

    /**
     * A one-character input is XORed with 31; an input of any other length comes back as its plain
     * char array.
     */
    private static char[] toXorChars(String originalString) {
        char[] chars = originalString.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (31 ^ chars[0]);
        }

        return chars;
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String decodeXor(char[] encodedXorChars) {
        // Fills a new array and leaves the input unchanged: character i is XORed with one of five
        // keys chosen by i mod 5, and the result is interned.
        char[] decodedXorChars = new char[(encodedXorChars.length)];

        for (int i = 0; i < decodedXorChars.length; i++) {
            switch (i % 5) {
                case 0:
                    decodedXorChars[i] = (char) (encodedXorChars[i] ^ 103);
                    break;
                case 1:
                    decodedXorChars[i] = (char) (encodedXorChars[i] ^ 114);
                    break;
                case 2:
                    decodedXorChars[i] = (char) (encodedXorChars[i] ^ 88);
                    break;
                case 3:
                    decodedXorChars[i] = (char) (encodedXorChars[i] ^ 44);
                    break;
                default:
                    decodedXorChars[i] = (char) (encodedXorChars[i] ^ 31);
                    break;
            }
        }

        return new String(decodedXorChars).intern();
    }
}
