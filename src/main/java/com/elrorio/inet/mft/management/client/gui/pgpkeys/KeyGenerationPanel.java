/*
 * A wizard page that gathers the details for a new key: a required name, an optional email, a key
 * size of 1024 or 2048, and an algorithm from a fixed list. Construction sets the heading and
 * captions from localized resources, then places four label and input rows in a MigLayout grid.
 * Each getter reads the current widget state when called. isCorrect accepts the page based on the
 * name field alone.
 */
package com.elrorio.inet.mft.management.client.gui.pgpkeys;

import com.elrorio.inet.mft.management.client.gui.AbstractWizardPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class KeyGenerationPanel extends AbstractWizardPanel {

    /**
     * Fixed choices for the size combo. getKeySize unboxes whichever one is selected.
     */
    private static final Integer[] KEY_SIZES = {new Integer(1024), new Integer(2048)};

    /**
     * Entries of the algorithm combo. getAlgorithm returns the selected entry's toString.
     */
    private static final String[] ALGORITHMS = {
        xorToString(xorChars("")),
        xorToString(xorChars(""))
    };

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(15);

    private final JLabel emailLabel = new JLabel();
    private final JTextField emailField = new JTextField(15);

    private final JLabel keySizeLabel = new JLabel();
    /**
     * A combo built from an array starts with its first item selected, so 1024 is the default
     * until the user picks another size.
     */
    private final JComboBox keySizeCombo = new JComboBox(KEY_SIZES);

    private final JLabel algorithmLabel = new JLabel();
    private final JComboBox algorithmCombo = new JComboBox(ALGORITHMS);


    public KeyGenerationPanel(EventContext context) {
        super(context, new JPanel());
        initLabels();
        initLayout();
    }

    public String getUserName() {
        return nameField.getText();
    }

    public String getEmail() {
        return emailField.getText();
    }

    /**
     * Casts the selected item back to Integer and unboxes it, so choosing 2048 returns 2048. A
     * null selection would throw NullPointerException on unboxing.
     */
    public int getKeySize() {
        return (Integer) keySizeCombo.getSelectedItem();
    }

    public String getAlgorithm() {
        // Throws NullPointerException if nothing is selected, since toString is called directly on
        // the selection.
        return algorithmCombo.getSelectedItem().toString();
    }

    /**
     * Only the name is required. An empty name makes UIAssert throw VerificationException, which
     * is shown as a notification titled from STRINGS[10]. Focus then moves to the offending
     * component and false is returned, while email, size and algorithm are never checked.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(nameField, STRINGS[11]);

            return true;
        } catch (VerificationException e) {
            new Notification(context, STRINGS[10], e.getMessage()).show();
            e.getComponent().requestFocus();

            return false;
        }
    }

    /**
     * Registers the heading and description with the inherited tab pane, then sets the four
     * captions from StringResource lookups. The STRINGS indexes are not used in array order.
     */
    private void initLabels() {
        tabPane.addContentLabel(new StringResource(context, STRINGS[9]).toString(), (new StringResource(context, STRINGS[5])).toString());

        nameLabel.setText(new StringResource(context, STRINGS[8]).toString());
        emailLabel.setText(new StringResource(context, STRINGS[7]).toString());
        keySizeLabel.setText(new StringResource(context, STRINGS[4]).toString());
        algorithmLabel.setText(new StringResource(context, STRINGS[6]).toString());
    }

    /**
     * Column and row constraints come from STRINGS. The name and email fields share one component
     * constraint, the size combo has its own, and the algorithm combo is added without one.
     */
    private void initLayout() {
        contentPanel.setLayout(new MigLayout("", STRINGS[3], STRINGS[1]));

        contentPanel.add(nameLabel);
        contentPanel.add(nameField, STRINGS[2]);

        contentPanel.add(emailLabel);
        contentPanel.add(emailField, STRINGS[2]);

        contentPanel.add(keySizeLabel);
        contentPanel.add(keySizeCombo, STRINGS[0]);

        contentPanel.add(algorithmLabel);
        contentPanel.add(algorithmCombo);
    }

    /**
     * Twelve entries, used by index in the methods above. Each is built once at class
     * initialization through xorChars and xorToString.
     */
    private static final String[] STRINGS = {
            xorToString(xorChars("")),

            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),

            xorToString(xorChars("")),
            xorToString(xorChars("")),

            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),

            xorToString(xorChars("")),
            xorToString(xorChars("")),
            xorToString(xorChars("")),
    };

	// Decodes an obfuscated string constant.
	private static char[] xorChars(final String str) {
		// A one-character input is XORed with 4 here, on a fresh array from toCharArray, before
		// xorToString applies its per-index key.
		final char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 4;
		}

		return chars;
	}

	private static String xorToString(final char[] chars) {
		for(int i = 0, len = chars.length; i < len; i++) {
			// The key cycles by index modulo 5 through 54, 54, 62, 118 and 4. For example, index 3
			// uses 118 and index 8 also uses 118.
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 54 : i % 5 == 1 ? 54 : i % 5 == 2 ? 62 : i % 5 == 3 ? 118 : 4));
		}
		return new String(chars).intern();
	}
}
