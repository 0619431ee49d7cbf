/*
 * A wizard page that collects a key file path and its password, with a browse button that can fill
 * the path field from a file chooser. The constructor first sets the page heading and the field
 * captions from localized resources. It then lays out two label and input rows in a MigLayout grid
 * on the inherited content panel. Callers read the values through getFilePath and getPassword, and
 * isCorrect requires only that a path has been entered.
 */
package com.elrorio.inet.mft.management.client.gui.pgpkeys;

import com.elrorio.inet.mft.management.client.gui.AbstractWizardPanel;
import com.elrorio.inet.mft.management.client.gui.FileChooserAction;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class KeyFilePasswordPanel extends AbstractWizardPanel {

    /**
     * Extensions given to the chooser's filter in createFileChooser. The field is static, so it is
     * set before any instance field initializer calls that method.
     */
    private static final String[] FILE_FILTER_EXTENSIONS = {xorToString(xorChars("")), xorToString(xorChars(""))};

    private final JLabel fileLabel = new MarkedLabel();
    private final JTextField fileField = new JTextField(15);
    /**
     * This runs as a field initializer after the superclass constructor returns, so the inherited
     * context is already set. The action gets a fresh chooser and uses fileField as its target.
     */
    private final JButton browseButton = new JButton(new FileChooserAction(new StringResource(context, STRINGS[0]).toString(), (char) 0, createFileChooser(), fileField));

    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(15);

    public KeyFilePasswordPanel(EventContext context) {
        super(context, new JPanel());
        initLabels();
        initLayout();
    }

    public String getFilePath() {
        return fileField.getText();
    }

    public char[] getPassword() {
        return passwordField.getPassword();
    }

    /**
     * Page check. If the path field is empty, UIAssert throws VerificationException. The
     * exception's message is shown as a notification titled from STRINGS[5], focus moves to the
     * component it names, and false is returned. The password is never checked, so an empty one
     * passes.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(fileField, STRINGS[6]);

            return true;
        } catch (VerificationException e) {
            new Notification(context, STRINGS[5], e.getMessage()).show();
            e.getComponent().requestFocus();

            return false;
        }
    }

    /**
     * Called once per instance during field initialization. The chooser gets a localized title and
     * one filter, labelled from STRINGS[8], that matches FILE_FILTER_EXTENSIONS.
     */
    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, STRINGS[7]).toString());
        fileChooser.setFileFilter(new SimpleFileFilter(new StringResource(context, STRINGS[8]).toString(), FILE_FILTER_EXTENSIONS));

        return fileChooser;
    }

    /**
     * Registers the page heading and description with the inherited tab pane, then sets both
     * captions. All text comes from StringResource lookups in the current context.
     */
    private void initLabels() {
        tabPane.addContentLabel(new StringResource(context, STRINGS[9]).toString(), (new StringResource(context, STRINGS[11])).toString());

        fileLabel.setText(new StringResource(context, STRINGS[10]).toString());
        passwordLabel.setText(new StringResource(context, STRINGS[12]).toString());
    }

    /**
     * Column and row constraints come from STRINGS. Each row is a caption followed by its input,
     * and the file row also holds the browse button with its own constraint.
     */
    private void initLayout() {
        contentPanel.setLayout(new MigLayout("", STRINGS[1], STRINGS[4]));

        contentPanel.add(fileLabel);
        contentPanel.add(fileField, STRINGS[3]);
        contentPanel.add(browseButton, STRINGS[2]);

        contentPanel.add(passwordLabel);
        contentPanel.add(passwordField, STRINGS[3]);
    }

    /**
     * Resource keys and layout constraints, used by index in the methods above. Each entry is
     * built once, at class initialization, by xorChars and then xorToString.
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

            xorToString(xorChars(""))
    };

	// Decodes an obfuscated string constant.
	private static char[] xorChars(final String str) {
		// toCharArray returns a new array, so the in-place changes here and in xorToString leave
		// the literal untouched. A one-character input is XORed with 22 here before xorToString
		// applies its own key.
		final char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 22;
		}

		return chars;
	}

	private static String xorToString(final char[] chars) {
		for(int i = 0, len = chars.length; i < len; i++) {
			// Each char is XORed with a key picked by its index modulo 5: 97, 53, 80, 56 or 22.
			// For example, index 7 gives 7 % 5 = 2, which selects 80.
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 97 : i % 5 == 1 ? 53 : i % 5 == 2 ? 80 : i % 5 == 3 ? 56 : 22));
		}
		// Interning makes equal results share one String instance.
		return new String(chars).intern();
	}
}
