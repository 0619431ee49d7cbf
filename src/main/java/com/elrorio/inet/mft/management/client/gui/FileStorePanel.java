/*
 * Edits a file store service whose only setting is a directory path, using a labeled text field
 * with a browse button that opens a directories-only file chooser. setService copies a
 * descriptor's directory into the field, and getService builds a fresh descriptor from the field
 * text. isCorrect checks that the field is not empty. Labels, the chooser title and the mnemonic
 * are looked up as string resources through the event context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * File store configuration panel.
 * Just provides a directory name where to store the files.
 *
 */
final class FileStorePanel extends JPanel implements ServiceEditor {

	/**
	 * The notification title and empty-field message are used as decoded; the four keys below are
	 * instead resolved through StringResource.
	 */
	private static final String notificationTitle = decodeString(decodeChars(""));

	private static final String buttonNameKey = decodeString(decodeChars(""));
	private static final String dialogTitleKey = decodeString(decodeChars(""));
	private static final String mnemonicKey = decodeString(decodeChars(""));
	private static final String labelKey = decodeString(decodeChars(""));

	private static final String emptyMessage = decodeString(decodeChars(""));

	private final EventContext context;

    private final JLabel directoryLabel;
    private final JTextField directoryField;
    private final JButton browseButton;

    public FileStorePanel(EventContext context) {
        Assert.notNull(context);
        this.context = context;

        this.directoryLabel = new MarkedLabel();
        this.directoryField = new JTextField();

        StringResource buttonName = new StringResource(this.context, buttonNameKey);
        StringResource mnemonicString = new StringResource(this.context, mnemonicKey);
        // Only the first character of the mnemonic resource is used; an empty resource would throw
        // StringIndexOutOfBoundsException here.
        char mnemonic = mnemonicString.toString().charAt(0);

        JFileChooser chooser = createFileChooser();
        // The browse action is handed the text field, so the field must be created before this
        // line.
        Action browseAction = new FileChooserAction(buttonName.toString(), mnemonic, chooser, this.directoryField);
        this.browseButton = new JButton(browseAction);

        initLabel();
        initLayout();
    }


	/**
	 * Delegates to the main constructor so every component exists before setService writes into
	 * the directory field.
	 */
	public FileStorePanel(EventContext context, FileStoreServiceDescriptor descriptor) {
		this(context);
		setService(descriptor);
	}


    /**
     * Only FileStoreServiceDescriptor instances pass, and null yields false; setService casts
     * without checking, so callers should test with this first.
     */
    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof FileStoreServiceDescriptor;
    }


    public ServiceDescriptor getService() {
        // No validation happens here, so an empty field still yields a descriptor; the emptiness
        // check lives in isCorrect.
        return new FileStoreServiceDescriptor(this.directoryField.getText());
    }


    public void setService(ServiceDescriptor descriptor) {
        FileStoreServiceDescriptor storeDescriptor = (FileStoreServiceDescriptor) descriptor;
        this.directoryField.setText(storeDescriptor.getDirectory());
    }


    /**
     * Nothing to reload: the panel holds no state beyond the field text.
     */
    public void reload() {}


    public boolean isCorrect() {
        try {
            // On failure, the notification shows the exception's message and focus moves to the
            // component the exception reports. The method then returns false rather than throwing.
            UIAssert.notEmpty(this.directoryField, emptyMessage);
		}
		catch (VerificationException e) {
			new Notification(this.context, notificationTitle, e.getMessage()).show();
			e.getComponent().requestFocus();
			return false;
		}

        return true;
    }


    public String toString() {
        return strings[2];
    }


    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        StringResource title = new StringResource(this.context, dialogTitleKey);
        chooser.setDialogTitle(title.toString());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return chooser;
    }


    private void initLabel() {
        StringResource labelText = new StringResource(this.context, labelKey);
        this.directoryLabel.setText(labelText.toString());
    }


    private void initLayout() {
        setLayout(new BorderLayout());
        // strings[0] and strings[1] are the BorderLayout constraints for the scrolled field panel
        // and the button panel.
        add(new JScrollPane(createFieldPanel()), strings[0]);
        add(createButtonsPanel(), strings[1]);
    }


    private JPanel createFieldPanel() {
        StandardPanel fieldsPanel = new StandardPanel();
        fieldsPanel.addTextField(this.directoryLabel, this.directoryField, this.browseButton);
        fieldsPanel.finish();

        fieldsPanel.setBorder(UITools.createRecommendedBorder());
        return fieldsPanel;
    }


    private JPanel createButtonsPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[]{}, 2);
        return panel;
    }

	// Decodes an obfuscated string constant.
	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 8;
		}
		return chars;
	}

	/**
	 * XORs each character with one of five keys picked by index modulo 5, then interns the result.
	 */
	private static String decodeString(char[] cipherText) {
		for (int i = 0, plainTextLength = cipherText.length, j = plainTextLength; j > i; i++, plainTextLength = j) {
			cipherText[i] = (char) (cipherText[i] ^ (char) (i % 5 == 3?(char) 15:(i % 5 == 1?(char) 7:(i % 5 == 4?(char) 8:(i % 5 == 2?(char) 83:(char) 88)))));
		}
		return new String(cipherText).intern();
	}

	private static final String[] strings = {
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
	};
}
