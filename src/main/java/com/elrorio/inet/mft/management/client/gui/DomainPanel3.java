/*
 * Shows and edits a domain's name and description in a two-row form, and checks that the name is
 * filled in. The descriptor constructor fills both fields and leaves the name field disabled. The
 * boolean constructor starts with empty fields and enables the name field only when asked.
 * getDomainDescriptor builds a descriptor from whatever text the fields hold at that moment.
 * isCorrect is the check: on an empty name it shows a notification and moves focus to the rejected
 * component.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class DomainPanel3 extends ContextPanel implements Verifiable {

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField;
    private final JLabel descriptionLabel;
    private final JTextArea descriptionArea;

    /**
     * Also used as the column count of the description area, so both editors share one width.
     */
    private final static int nameColumns = 20;
    private final static int descriptionRows = 3;

    private static final String nameLabelText;
    private static final String descriptionLabelText;

    private static final String notificationTitle;
    private static final String emptyNameMessage;
    private static final String[] strings;

    /**
     * Passes false, so the name from an existing descriptor cannot be changed; domainDescriptor
     * must be non-null because its getters are called at once.
     */
    public DomainPanel3(EventContext context, DomainDescriptor domainDescriptor) {
        this(context, false);
        setDomainDescriptor(domainDescriptor);
    }

    public DomainPanel3(EventContext context, boolean nameCanBeEdited) {
        super(context);

        nameField = new JTextField(nameColumns);
        // A disabled field still returns its text, so getDomainName and isCorrect work the same
        // whether or not the name is editable.
        nameField.setEnabled(nameCanBeEdited);

        descriptionLabel = new JLabel();
        descriptionArea = new JTextArea(descriptionRows, nameColumns);

        initLabels();
        layoutComponents();
    }

    public String getDomainName() {
        return nameField.getText();
    }

    public void setDomainName(String name) {
        nameField.setText(name);
    }

    public String getDescription() {
        return descriptionArea.getText();
    }

    public void setDescription(String description) {
        descriptionArea.setText(description);
    }

    public DomainDescriptor getDomainDescriptor() {
        // Each call creates a new descriptor from the current text, so later edits in the panel do
        // not reach an instance returned earlier.
        return new DomainDescriptor(getDomainName(), getDescription());
    }

    public void setDomainDescriptor(DomainDescriptor domainDescriptor) {
        setDomainName(domainDescriptor.getName());
        setDescription(domainDescriptor.getDescription());
    }

    /**
     * Returns true only when UIAssert.notEmpty throws no VerificationException; the exception
     * supplies both the message shown and the component that receives focus.
     */
    public boolean isCorrect() {

        boolean isCorrect;
        try {
            UIAssert.notEmpty(nameField, DomainPanel3.emptyNameMessage);
            isCorrect = true;
        } catch (VerificationException e) {
            isCorrect = false;
            new Notification(context, notificationTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
        }
        return isCorrect;
    }

    public String toString() {
        return strings[0];
    }

    private void initLabels() {
        // Runs after super(context), so the inherited context is available to StringResource.
        nameLabel.setText(new StringResource(context, nameLabelText).toString());
        descriptionLabel.setText(new StringResource(context, descriptionLabelText).toString());
    }

    private void layoutComponents() {

        // Passes empty layout constraints; the column and row constraints come from the static
        // strings.
        setLayout(new MigLayout("", strings[4], strings[3]));

        add(nameLabel);
        add(nameField, strings[2]);

        add(descriptionLabel);
        // The description area is wrapped in a scroll pane, so text longer than descriptionRows
        // lines can be scrolled.
        add(new JScrollPane(descriptionArea), strings[1]);
    }

    // Decodes an XOR-obfuscated string constant.
    private static char[] toCharBuffer(String s) {
        // String.toCharArray returns a new array, so the constant itself is never altered; only a
        // one-character input gets this extra XOR before decode.
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 27;
        return chars;
    }

    private static String decode(char[] cs) {
        for (int i = 0, n = cs.length; i < n; ++i) {
            // Each character is XORed with the key at its position modulo five, so the five keys
            // repeat along the string.
            cs[i] ^= keys[i % 5];
        }
        return new String(cs).intern();
    }

    /**
     * This declaration sits above the static block, so the keys are already filled when the block
     * runs.
     */
    private static final int[] keys = {75, 39, 114, 31, 27};

    static {
        // The final static label and message fields can only be assigned here, when the class
        // loads.
        emptyNameMessage = decode(toCharBuffer(""));
        notificationTitle = decode(toCharBuffer(""));
        descriptionLabelText = decode(toCharBuffer(""));
        nameLabelText = decode(toCharBuffer(""));
        strings = new String[] {
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer(""))
        };
    }
}
