/*
 * Wizard step that collects the parameters for a new key: a required name, an algorithm from a
 * fixed two-entry list, and a key size of 1024 or 2048 that defaults to 2048. It builds its fields
 * into the GridBagPanel handed to AbstractWizardPanel and registers its title with the header.
 * Next is allowed only when isCorrect accepts the name; otherwise an error notification appears
 * and focus moves to the field. Callers read the choices through the three getters.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.gui.tools.WizardPanel;
import com.elrorio.util.resources.StringResource;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

final class KeyParametersPanel extends AbstractWizardPanel implements WizardPanel {

    public static final String TITLE_KEY;
    public static final String STEP_TITLE_KEY = xorToString(xorChars(""));

    private static final String NAME_LABEL_KEY;
    private static final String ALGORITHM_LABEL_KEY = xorToString(xorChars(""));
    private static final String SIZE_LABEL_KEY;

    private static final String ERROR_TITLE_KEY;

    private static final String EMPTY_MESSAGE_KEY = xorToString(xorChars(""));

    /**
     * Offered algorithm names; the first is selected by default, since no selection is set for
     * this box.
     */
    private static final String[] algorithms = {xorToString(xorChars("")), xorToString(xorChars(""))};

    /**
     * Offered key sizes in bits; index 1 (2048) is preselected in the constructor.
     */
    private static final Integer[] keySizes = {new Integer(1024), new Integer(2048)};

    private static final int TEXT_FIELD_COLUMNS = 15;

    private final JTextField nameField;
    private final JComboBox algorithmBox;

    private final JComboBox keySizeBox;

    public KeyParametersPanel(EventContext context) {
        super(context, new GridBagPanel());

        // The cast holds because this constructor passed a GridBagPanel to super.
        GridBagPanel parametersPanel = (GridBagPanel) contentPanel;

        nameField = new JTextField(TEXT_FIELD_COLUMNS);
        parametersPanel.addLine(new MarkedLabel(new StringResource(context, NAME_LABEL_KEY).toString()), nameField);

        algorithmBox = new JComboBox<>(algorithms);
        parametersPanel.addLine(new JLabel(new StringResource(context, ALGORITHM_LABEL_KEY).toString()), algorithmBox);

        keySizeBox = new JComboBox<>(keySizes);
        keySizeBox.setSelectedItem(keySizes[1]);
        parametersPanel.addLine(new JLabel(new StringResource(context, SIZE_LABEL_KEY).toString()), keySizeBox);

        // Registers this step in the header under the title from toString, which needs TITLE_KEY
        // set by the static block.
        tabPane.addContentLabel(toString(), new StringResource(context, STEP_TITLE_KEY).toString());
    }

    public String getEnteredName() {
        return nameField.getText();
    }

    public String getAlgorithm() {
        // The cast holds because the box holds only entries from algorithms.
        return (String) algorithmBox.getSelectedItem();
    }

    public int getKeySize() {
        // Always one of the Integer entries, so the default selection yields 2048.
        return ((Integer) keySizeBox.getSelectedItem()).intValue();
    }

    /**
     * Returns true when UIAssert.notEmpty accepts the name field. On failure it shows the
     * exception's message under ERROR_TITLE_KEY and moves focus to the component the exception
     * names.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(nameField, EMPTY_MESSAGE_KEY);
            return true;
        } catch (VerificationException verificationexception) {
            new Notification(context, ERROR_TITLE_KEY, verificationexception.getMessage()).show();
            verificationexception.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        return new StringResource(context, TITLE_KEY).toString();
    }

    // Decodes the obfuscated string constants.
    private static char[] xorChars(String source) {
        // Only a one-character input is changed, by XOR with a fixed character.
        char[] chars = source.toCharArray();

        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 'b');

        return chars;
    }

    private static String xorToString(char[] chars) {
        char[] d = chars;
        // XORs each char in place with a key chosen by index modulo 5, then interns the result.
        for (int i = 0, l = d.length; i < l; ++i) {
            d[i] ^= ((i % 5) == 0) ? 93 : (((i % 5) == 1) ? 114 : (((i % 5) == 2) ? 125 : (((i % 5) == 3) ? 115 : 98)));
        }
        return new String(d).intern();
    }

    static {
        // Runs after the inline initializers above, so all four keys are set before any instance
        // is built.
        SIZE_LABEL_KEY = xorToString(xorChars(""));
        TITLE_KEY = xorToString(xorChars(""));
        NAME_LABEL_KEY = xorToString(xorChars(""));
        ERROR_TITLE_KEY = xorToString(xorChars(""));
    }
}
