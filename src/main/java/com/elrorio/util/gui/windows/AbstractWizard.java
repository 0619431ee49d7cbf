/*
 * Builds a modal multi-step dialog on top of StandardDialog. Each step component is a card in a
 * CardLayout panel, and only the card at index currentItem is shown. The previous and next actions
 * move that index, but only when the current step allows it, which is asked of the step only if it
 * is a WizardPanel. Then setupView switches the card and re-enables the buttons. The ok action
 * closes the dialog as confirmed only when the current step allows going on, and setButtonsAccess
 * enables it only on the last step.
 */
package com.elrorio.util.gui.windows;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.WizardPanel;
import com.elrorio.util.resources.StringResource;

import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class AbstractWizard extends StandardDialog {

    private static final String[] decodedStrings;
    protected static final String PREVIOUS_ACTION_MNEMONIC;
    protected static final String PREVIOUS_ACTION;
    protected static final String NEXT_ACTION;
    protected static final String NEXT_ACTION_MNEMONIC;
    /**
     * Step components in display order, so a step's position here is the value currentItem takes
     * while it is shown. At least one step must be added before the dialog is shown, because
     * steps.get(currentItem) fails on an empty list.
     */
    protected List steps = new ArrayList<>();
    /**
     * Starts at 0 and stays within 0 to steps.size() - 1, because nextItem and previousItem check
     * the bounds first.
     */
    protected int currentItem;

    protected Action previousAction;
    protected Action nextAction;

    protected AbstractWizard(Frame parent, String title, EventContext context) {
        // setupView casts this panel's layout to CardLayout, so the content must stay this panel.
        super(parent, title, new JPanel(new CardLayout()), context);
    }

    /**
     * Called from StandardDialog.init inside the super constructor, before this class's field
     * initializers run, so steps is still null here and no action setup may touch it.
     */
    protected void initActions() {
        super.initActions();
        initPreviousAction();
        initNextAction();
    }

    /**
     * Replaces the dialog's ok action, so content verification is not used and StandardDialog's
     * Enter key binding is never installed. Closing depends only on the current step's allowsNext.
     */
    protected void initOkAction() {
        okAction = new AbstractAction(new StringResource(context, decodedStrings[2]).toString()) {
            public void actionPerformed(ActionEvent e) {
                if (allowsNext()) {
                    setCanceled(false);
                    setVisible(false);
                }
            }
        };
        // Stores the first character of a resource string as an Integer under key
        // decodedStrings[0]; an empty resource string makes charAt(0) throw.
        okAction.putValue(
                decodedStrings[0],
                new Integer(new StringResource(context, decodedStrings[1]).toString().charAt(0))
        );
    }

    protected void initNextAction() {
        nextAction = new AbstractAction(new StringResource(context, NEXT_ACTION).toString()) {
            public void actionPerformed(ActionEvent e) {
                nextItem();
            }
        };
        nextAction.putValue(
                decodedStrings[0],
                new Integer(new StringResource(context, NEXT_ACTION_MNEMONIC).toString().charAt(0))
        );
    }

    protected void initPreviousAction() {
        previousAction = new AbstractAction(new StringResource(context, PREVIOUS_ACTION).toString()) {
            public void actionPerformed(ActionEvent e) {
                previousItem();
            }
        };
        previousAction.putValue(
                decodedStrings[0],
                new Integer(new StringResource(context, PREVIOUS_ACTION_MNEMONIC).toString().charAt(0))
        );
    }

    /**
     * The card is registered under step.toString(), and setupView shows it by that same string.
     * Steps should therefore give distinct strings, or showing one may bring up another.
     */
    protected void addStep(JComponent step) {
        Assert.notNull(step);
        steps.add(step);
        content.add(step, step.toString());

    }

    /**
     * setButtonsAccess runs before the buttons are built, so their enabled state already matches
     * currentItem when the dialog first appears. Previous and next are grouped in their own panel
     * beside ok and cancel.
     */
    protected JPanel composeButtonsPanel() {
        int g = StandardDialog.guardCounter;
        setButtonsAccess();

        JButton okButton = new JButton(okAction);
        JButton cancelButton = new JButton(cancelAction);
        JPanel standardPanel = UITools.createButtonsPanel(new JButton[]{okButton, cancelButton}, 2);

        JButton previousButton = new JButton(previousAction);
        JButton nextButton = new JButton(nextAction);
        JPanel moreButtonsPanel = UITools.createButtonsPanel(new JButton[]{previousButton, nextButton}, 0);

        JPanel result = UITools.createHorizontalPanel(
                new JComponent[]{moreButtonsPanel, standardPanel},
                17, false
        );
        if (g != 0) {
            int eventGuard = Event.guardCounter;
            eventGuard++;
            Event.guardCounter = eventGuard;
        }
        return result;
    }


    /**
     * Does nothing on the last step or when the current step refuses; otherwise it moves forward
     * one step and refreshes the view.
     */
    protected void nextItem() {
        if (isLastStep() || !allowsNext()) {
            return;
        }

        currentItem++;
        setupView();
    }

    protected void previousItem() {
        if (isFirstStep() || !allowsPrevious()) {
            return;
        }

        currentItem--;
        setupView();
    }

    /**
     * With three steps this is true only at index 2; with no steps it compares against -1 and is
     * never true.
     */
    protected boolean isLastStep() {
        return currentItem == (steps.size() - 1);
    }

    protected boolean isFirstStep() {
        return currentItem == 0;
    }

    /**
     * Any step that is not a WizardPanel always permits moving on.
     */
    protected boolean allowsNext() {
        JComponent item = (JComponent) steps.get(currentItem);
        return !(item instanceof WizardPanel) || ((WizardPanel) item).allowsNext();
    }

    protected boolean allowsPrevious() {
        JComponent item = (JComponent) steps.get(currentItem);
        return !(item instanceof WizardPanel) || ((WizardPanel) item).allowsPrevious();
    }

    protected void setupView() {
        JComponent item = (JComponent) steps.get(currentItem);
        ((CardLayout) content.getLayout()).show(content, item.toString());
        setButtonsAccess();
        setTitle(getTitle());
    }

    /**
     * With three steps, at index 1 previous and next are enabled and ok is disabled; at index 2
     * next turns off and ok turns on. A single step is both first and last, so only ok is enabled.
     */
    protected void setButtonsAccess() {
        previousAction.setEnabled(!isFirstStep());
        nextAction.setEnabled(!isLastStep());
        okAction.setEnabled(isLastStep());
    }


    static {
        decodedStrings = new String[3];
        PREVIOUS_ACTION_MNEMONIC = decodeXor(toXorChars(""));
        PREVIOUS_ACTION = decodeXor(toXorChars(""));
        NEXT_ACTION = decodeXor(toXorChars(""));
        NEXT_ACTION_MNEMONIC = decodeXor(toXorChars(""));
        decodedStrings[0] = decodeXor(toXorChars(""));
        decodedStrings[1] = decodeXor(toXorChars(""));
        decodedStrings[2] = decodeXor(toXorChars(""));
    }

    /**
     * XORs each character with a key picked by its position modulo 5, so positions 0, 5, 10 share
     * a key. The array is changed in place, and the interned string is returned.
     */
    private static String decodeXor(char[] chars) {
        for (int position = 0, length = chars.length; position < length; position++) {
            char letter = chars[position];
            int key;
            switch (position % 5) {
                case 0 :
                    key = 121;
                    break;
                case 1 :
                    key = 84;
                    break;
                case 2 :
                    key = 62;
                    break;
                case 3 :
                    key = 49;
                    break;
                default :
                    key = 78;
                    break;
            }
            chars[position] = (char) (letter ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Only a one-character input is XORed with 78 before decodeXor runs; any other length passes
     * through unchanged.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 78;
        }
        return chars;
    }



}
