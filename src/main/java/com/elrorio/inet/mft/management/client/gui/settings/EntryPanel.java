/*
 * Wizard panel with one labelled text field, used to enter or edit a single string value. getValue
 * first runs isCorrect, which checks that the field is not empty. On failure the user sees a
 * notification, focus moves to the component the check names, and null is returned instead of the
 * text. The constructor sets up labels and layout from localized resources.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.AbstractWizardPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class EntryPanel extends AbstractWizardPanel {

    /**
     * MarkedLabel placed beside the text field; its text is set in initLabels.
     */
    private final JLabel label = new MarkedLabel();
    private final JTextField textField = new JTextField();

    public EntryPanel(EventContext context) {
        super(context, new JPanel());
        initLabels();
        initLayout();
    }

    /**
     * Presets the field with the given text after the delegated constructor has built the labels
     * and layout.
     */
    public EntryPanel(EventContext context, String string) {
        this(context);
        textField.setText(string);
    }

    /**
     * Returns null rather than the text when validation fails, so callers must be ready for null.
     */
    public String getValue() {
        return isCorrect() ? textField.getText() : null;
    }

    /**
     * UIAssert.notEmpty signals failure by throwing VerificationException, which carries both the
     * message shown to the user and the component to focus.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(textField, strings[1]);
        } catch (VerificationException e) {
            Notification notification = new Notification(context, strings[0], e.getMessage());
            notification.show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    /**
     * The same resource is used as the heading passed to addContentLabel in initLabels.
     */
    public String toString() {
        return new StringResource(context, strings[7]).toString();
    }

    /**
     * Sets the field label and registers a heading and a second text for the content area of the
     * inherited tab pane.
     */
    private void initLabels() {
        label.setText(new StringResource(context, strings[5]).toString());
        tabPane.addContentLabel(
                new StringResource(context, strings[7]).toString(),
                new StringResource(context, strings[6]).toString()
        );
    }

    /**
     * MigLayout with empty layout constraints, taking its column and row constraints from the
     * strings table; the text field gets its own component constraint.
     */
    private void initLayout() {
        contentPanel.setLayout(new MigLayout("", strings[3], strings[2]));
        contentPanel.add(label);
        contentPanel.add(textField, strings[4]);
    }

    private static final String strings[];

    static {
        String[] tmp = new String[8];
        int i = 0;
        tmp[i++] = xorToString(xorChars(""));
        tmp[i++] = xorToString(xorChars(""));
        tmp[i++] = xorToString(xorChars(""));
        tmp[i++] = xorToString(xorChars(""));
        tmp[i++] = xorToString(xorChars(""));
        tmp[i++] = xorToString(xorChars(""));
        tmp[i++] = xorToString(xorChars(""));
        tmp[i++] = xorToString(xorChars(""));
        strings = tmp;
    }

    /**
     * XORs the only character with 58 when the string has length one; other lengths are returned
     * as they are.
     */
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 58);
        }
        return chars;
    }

    /**
     * XORs each character with 8, 19, 41, 125 or 58 by position modulo 5 and returns the interned
     * string.
     */
    private static String xorToString(char[] array) {

        for (int count = array.length, i = 0; count > i; i++) {
            char currentChar = array[i];
            switch (i % 5) {
                case 0:
                    currentChar ^= 8;
                    break;
                case 1:
                    currentChar ^= 19;
                    break;
                case 2:
                    currentChar ^= 41;
                    break;
                case 3:
                    currentChar ^= 125;
                    break;
                default:
                    currentChar ^= 58;
                    break;
            }
            array[i] = currentChar;
        }

        return new String(array).intern();
    }
}
