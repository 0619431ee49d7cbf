/*
 * Editor for a database log service. A URL field, a username field, a password field and a
 * confirmation field sit in a scrolling StandardPanel, with one deploy button below them.
 * setService fills the fields from a DBLogServiceDescriptor, and getService builds a new
 * descriptor from the current text. isCorrect checks that the URL and username are non-empty and
 * that both password fields match. Labels and messages are looked up through StringResource
 * against the shared EventContext, and every fixed string is produced at class load by xorChars
 * and then decodeString.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * As a ServiceEditor it answers accepts only for DBLogServiceDescriptor instances, and setService
 * relies on that.
 */
final class DBLogServicePanel extends JPanel implements ServiceEditor {

    private static final String urlLabelText =
        decodeString(xorChars(""));

    private static final String usernameLabelText = decodeString(xorChars(""));

    private static final String passwordLabelText = decodeString(xorChars(""));

    private static final String confirmLabelText =
        decodeString(xorChars(""));

    private static final String urlRequiredMessage = decodeString(xorChars(""));

    private static final String errorTitle = decodeString(xorChars(""));

    private static final String usernameRequiredMessage = decodeString(xorChars(""));

    private static final String passwordMismatchMessage = decodeString(xorChars(""));

    private final EventContext context;

    private final JLabel urlLabel;

    private final JTextField urlField;

    private final JLabel usernameLabel;

    private final JTextField usernameField;

    private final JLabel passwordLabel;

    private final JPasswordField passwordField;

    private final JLabel confirmLabel;

    private final JPasswordField confirmField;

    /**
     * Wraps a DeployServiceAction2 that is given this panel, so the action can reach the editor it
     * belongs to.
     */
    protected final JButton actionButton;

    /**
     * Index 0 and index 1 are the BorderLayout constraints that layoutFields uses. Index 2 is the
     * text that toString returns.
     */
    private static final String[] strings = new String[] {
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };
    
    public DBLogServicePanel(EventContext context) {
        super();
        // Reads the shared ControlState.counter before any field is built. The value is written
        // back, increased by one, only when Event.state is non-zero at the end of construction.
        int counter = ControlState.counter;
        // A null context is rejected before anything stores or uses it.
        Assert.notNull(context);
        this.context = context;
        this.urlLabel = new MarkedLabel();
        this.urlField = new JTextField();
        this.usernameLabel = new MarkedLabel();
        this.usernameField = new JTextField();
        this.passwordLabel = new JLabel();
        this.passwordField = new JPasswordField();
        this.confirmLabel = new JLabel();
        this.confirmField = new JPasswordField();
        // Created after all fields exist, because the action is handed this panel.
        this.actionButton = new JButton(new DeployServiceAction2(this.context, this));

        // Label texts are set before layoutFields places the labels in the form.
        initLabels();
        layoutFields();
        if (Event.state != 0) {
            counter++;
            ControlState.counter = counter;
        }
    }

    /**
     * Calls the main constructor first, so the fields exist before setService writes into them.
     */
    public DBLogServicePanel(EventContext context, DBLogServiceDescriptor descriptor) {
        this(context);
        setService(descriptor);
    }

    public boolean accepts(ServiceDescriptor serviceDescriptor) {
        return serviceDescriptor instanceof DBLogServiceDescriptor;
    }

    public ServiceDescriptor getService() {
        // Only the first password field goes into the descriptor. The confirmation field is read
        // only by isCorrect.
        return new DBLogServiceDescriptor(urlField.getText(), usernameField.getText(), new String(passwordField.getPassword()));
    }

    /**
     * The caller must pass a DBLogServiceDescriptor, as accepts checks, or the cast throws
     * ClassCastException. The stored password is copied into both password fields, so a loaded
     * service that is left unchanged passes the match check.
     */
    public void setService(ServiceDescriptor service) {
        DBLogServiceDescriptor descriptor = (DBLogServiceDescriptor) service;
        urlField.setText(descriptor.getUrl());
        usernameField.setText(descriptor.getUsername());
        passwordField.setText(descriptor.getPassword());
        confirmField.setText(descriptor.getPassword());
    }

    /**
     * Has no body, so a reload leaves the fields as they are.
     */
    public void reload() {
    }

    /**
     * The checks run in order and stop at the first failure: URL, then username, then password
     * equality. Whichever check fails, its component gets focus and its message is shown under
     * errorTitle.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(urlField, new StringResource(context, urlRequiredMessage).toString());
            UIAssert.notEmpty(usernameField, new StringResource(context, usernameRequiredMessage).toString());
            // Arrays.equals compares the two char arrays element by element, so two empty fields
            // count as equal. A mismatch is reported on the first password field, not on the
            // confirmation field.
            UIAssert.isTrue(Arrays.equals(this.passwordField.getPassword(), this.confirmField.getPassword()), this.passwordField
                    , new StringResource(this.context, passwordMismatchMessage).toString());
            return true;
        } catch (VerificationException e) {
			new Notification(this.context, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        return strings[2];
    }

    private void initLabels() {
        urlLabel.setText(new StringResource(this.context, urlLabelText).toString());
        usernameLabel.setText(new StringResource(context, usernameLabelText).toString());
        passwordLabel.setText(new StringResource(this.context, passwordLabelText).toString());
        confirmLabel.setText(new StringResource(this.context, confirmLabelText).toString());
    }

    private void layoutFields() {
        setLayout(new BorderLayout());
        // The form goes inside a JScrollPane, so all four rows stay reachable in a short window.
        this.add(new JScrollPane(createFieldsPanel()), strings[0]);
        this.add(createButtonPanel(), strings[1]);
    }

    private JPanel createFieldsPanel() {
        StandardPanel panel = new StandardPanel();
        panel.addTextField(urlLabel, urlField);
        panel.addTextField(usernameLabel, usernameField);
        panel.addTextField(passwordLabel, passwordField);
        panel.addTextField(confirmLabel, confirmField);
        panel.finish();
        // The border is added after finish, around the completed form.
        panel.setBorder(UITools.createRecommendedBorder());

        return panel;
    }

    private JPanel createButtonPanel() {
        // The single action button is wrapped in a one-element array. The value 2 is passed on to
        // UITools unchanged.
        JPanel panel = UITools.createButtonsPanel(new JButton[]{actionButton}, 2);
        // A 12-pixel top gap separates the button row from the form above it.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * Only an input of exactly one character is XORed with 0x3f here. Other lengths pass through
     * unchanged.
     */
    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3f;
        }
        return chars;
    }

    // XORs every character with a five-value rotating key.
    private static String decodeString(char[] chars) {
        // The key is chosen by i % 5. For example, index 3 gives key 83 and index 8 gives 8 % 5 =
        // 3, which is also key 83.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
