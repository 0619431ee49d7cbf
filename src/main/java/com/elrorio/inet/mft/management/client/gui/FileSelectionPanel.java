/*
 * A wizard page that asks for a file path, either typed into a text field or picked with a file
 * chooser filtered to one extension. The constructor builds the label, field and browse button,
 * then sets the texts and lays them out. initLabels and layoutFields rely on those fields already
 * existing. isCorrect lets the wizard hold back while the path is empty, and getPath returns the
 * raw text.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

class FileSelectionPanel extends AbstractWizardPanel {

    private final JTextField pathField;
    private final JButton browseButton;
    private final JLabel label;

    /**
     * A one-element extension list handed to the chooser's file filter in createFileChooser.
     */
    private final static String[] extensions = {xorToString(xorChars(""))};
    private final static String emptyPathKey = xorToString(xorChars(""));
    private final static String panelTitleKey = xorToString(xorChars(""));
    private final static String panelDescriptionKey = xorToString(xorChars(""));
    private final static String chooserTitleKey = xorToString(xorChars(""));
    private final static String filterDescriptionKey = xorToString(xorChars(""));
    private static final String errorTitleKey = xorToString(xorChars(""));
    private static final String labelTextKey = xorToString(xorChars(""));
    private static final String browseLabelKey = xorToString(xorChars(""));

    public FileSelectionPanel(EventContext context) {
        super(context, new StandardPanel());
        label = new MarkedLabel();
        pathField = new JTextField(20);
        // The chooser is created once here and handed to the browse action together with the path
        // field as its target. The mnemonic argument is (char)0.
        browseButton = new JButton(new FileChooserAction(new StringResource(this.context, browseLabelKey).toString(), (char)0, createFileChooser(), pathField));
        initLabels();
        layoutFields();
    }

    public String getPath() {
        return pathField.getText();
    }

    /**
     * When the field is empty, this shows an error notification with the message from the
     * VerificationException, focuses the component it names, and returns false. Otherwise it
     * returns true.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(pathField, emptyPathKey);
        } catch (VerificationException x) {
            new Notification(context, errorTitleKey, x.getMessage()).show();
            x.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, chooserTitleKey).toString());
        // The dialog title and the filter description come from string resources in this panel's
        // context, resolved when the chooser is built.
        fileChooser.setFileFilter(new SimpleFileFilter(new StringResource(context, filterDescriptionKey).toString(), extensions));
        return fileChooser;
    }

    private void initLabels() {
        label.setText(new StringResource(context, labelTextKey).toString());
        // Adds this page's title and description to the wizard's tab pane.
        tabPane.addContentLabel(new StringResource(context, panelTitleKey).toString(),
            new StringResource(context, panelDescriptionKey).toString());
    }

    private void layoutFields() {
        // The cast relies on the constructor having passed a StandardPanel to the superclass as
        // the content panel.
        StandardPanel standardPanel = (StandardPanel) contentPanel;
        standardPanel.addTextField(label, pathField, browseButton);
        standardPanel.finish();
    }

    /**
     * Only one-character inputs are XORed, with 's'. Others pass through untouched.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 's';
        }
        return chars;
    }

    // Reverses the XOR masking applied to the string constants
    private static String xorToString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // The key cycles by position modulo 5 through 'B', 'M', 'Z', 25 and 's'. For instance,
            // position 8 gives 8 % 5 = 3 and key 25.
            chars[i] ^= (i % 5 == 0) ? 'B' :
                        ((i % 5 == 1) ? 'M' :
                        ((i % 5 == 2) ? 'Z' :
                        ((i % 5 == 3) ? 25 : 's')));
        }
        return new String(chars).intern();
    }
}
