/*
 * Wizard page that collects an alias, a key type and a key size for generating a new key pair. The
 * constructor builds three labelled rows in a GridBagPanel and registers the page with the tab
 * pane. The getters read the widgets' current values at call time. isCorrect requires only a
 * non-blank alias before the wizard may continue.
 */
package com.elrorio.inet.mft.management.client.gui.certificates;

import com.elrorio.inet.mft.management.client.gui.AbstractWizardPanel;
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

final class KeyGenerationPanel extends AbstractWizardPanel implements WizardPanel {

    /**
     * This key is resolved through StringResource in toString(), and that text is also used as the
     * tab label.
     */
    public static final String description = xorToString(xorChars(""));
    public static final String title = xorToString(xorChars(""));
    private static final String aliasLabelKey = xorToString(xorChars(""));
    private static final String typeLabelKey = xorToString(xorChars(""));
    private static final String sizeLabelKey = xorToString(xorChars(""));
    private static final String errorTitle = xorToString(xorChars(""));
    private static final String aliasRequiredMessage = xorToString(xorChars(""));
    private final JTextField aliasField;
    private final JComboBox  typeCombo;
    private final JComboBox  sizeCombo;

    public KeyGenerationPanel(EventContext context) {
        super(context, new GridBagPanel());
        GridBagPanel keyGenerationPanel = (GridBagPanel) contentPanel;
        // columns is the static value 15, so this field is narrower than the 20-column fields on
        // the import pages.
        aliasField = new JTextField(columns);
        keyGenerationPanel.addLine(new MarkedLabel(new StringResource(this.context, aliasLabelKey).toString()), aliasField);

        // keyTypes and keySizes are static, so they are filled before any constructor runs even
        // though they are declared further down.
        typeCombo = new JComboBox(keyTypes);
        keyGenerationPanel.addLine(new JLabel(new StringResource(this.context, typeLabelKey).toString()), typeCombo);

        sizeCombo = new JComboBox(keySizes);
        keyGenerationPanel.addLine(new JLabel(new StringResource(this.context, sizeLabelKey).toString()), sizeCombo);
        // toString() supplies the localized description as the first label, and the title key
        // supplies the second.
        tabPane.addContentLabel(toString(), new StringResource(this.context, title).toString());
    }

    public String getAlias() {
        return aliasField.getText();
    }

    public String getKeyType() {
        // The combo holds only the Strings from keyTypes and is not editable by default, so this
        // cast holds.
        return ((String) typeCombo.getSelectedItem());
    }

    public int getKeySize() {
        // sizeCombo holds only the Integers 1024 and 2048, so the cast and unboxing always yield
        // one of those two values.
        return ((Integer) sizeCombo.getSelectedItem()).intValue();
    }

    public boolean isCorrect() {
        try {
            // Only the alias is checked. Both combos are built from non-empty arrays, so each
            // starts with its first item selected.
            UIAssert.notEmpty(aliasField, aliasRequiredMessage);
        } catch (VerificationException ex) {
            new Notification(context, errorTitle, ex.getMessage()).show();
            ex.getComponent().requestFocus();

            return false;
        }

        return true;
    }

    public String toString() {
        return new StringResource(this.context, description).toString();
    }

    private static final String[] keyTypes = new String[]{xorToString(xorChars("")), xorToString(xorChars(""))};

    private static final Integer[] keySizes = new Integer[]{new Integer(1024), new Integer(2048)};

    private static final int columns = 15;

    // First decoding step: only single-character strings are changed here.
    private static char[] xorChars(String original) {
        char[] chars = original.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input gets this extra XOR with 65.
            chars[0] = (char) (chars[0] ^ 65);
        }
        return chars;

    }

    // Second decoding step: XORs each character with a repeating five-value key.
    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int j = i;
            char c = chars[j];
            int mask;
            // The mask depends on index modulo 5; indices 4, 9, 14 and so on fall to the default
            // mask 65.
            switch (i % 5) {
                case 0:
                    mask = 53;
                    break;

                case 1:
                    mask = 9;
                    break;

                case 2:
                    mask = 18;
                    break;

                case 3:
                    mask = 44;
                    break;

                default:
                    mask = 65;
                    break;
            }

            chars[j] = (char) (c ^ mask);
        }
        return new String(chars).intern();
    }
}
