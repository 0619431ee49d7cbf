/*
 * Edits manager connection settings (host, port, password with confirmation, a timeout in minutes
 * and a debug flag) and converts between those fields and a ManagerConfiguration. During
 * construction, label texts come from StringResource lookups and the components are placed in
 * label and field pairs. isCorrect checks the input, reports the first problem through a
 * Notification and moves focus to the failing field. toString gives the panel a display text taken
 * from its resources.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class ManagerSettingsPanel extends ContextPanel implements Verifiable {

    private final JLabel hostLabel = new MarkedLabel();
    private final JTextField hostField = new JTextField();
    private final JLabel portLabel = new JLabel();
    /**
     * Built with 1 and 65535, the bounds of a TCP port number.
     */
    private final PortSpinner portSpinner = new PortSpinner(1, 65535);
    private final JLabel passwordLabel = new MarkedLabel();
    private final JPasswordField passwordField = new JPasswordField();
    private final JLabel confirmPasswordLabel = new MarkedLabel();
    private final JPasswordField confirmPasswordField = new JPasswordField();
    private final JLabel timeoutLabel = new JLabel();
    /**
     * The value is in minutes and is converted to and from milliseconds when the configuration is
     * read or written.
     */
    private final IntegerSpinner timeoutSpinner = new IntegerSpinner(1L, 60L, 1L, 2L);
    private final JCheckBox secureCheckBox = new JCheckBox();
    private final JCheckBox debugCheckBox = new JCheckBox();

    public ManagerSettingsPanel(EventContext context) {
        super(context);
        applyLabels();
        layoutComponents();
    }

    public ManagerConfiguration getConfiguration() {
        // The host is trimmed and the confirmation field is not included. The minutes become a
        // long before multiplying, so 5 gives 300000 ms.
        return new ManagerConfiguration(hostField.getText().trim(), portSpinner.getIntValue(),
                new String(passwordField.getPassword()), timeoutSpinner.getIntValue() * 60000L,
                debugCheckBox.isSelected());
    }

    public void setConfiguration(ManagerConfiguration configuration) {
        // A null configuration leaves every field untouched.
        if(configuration == null) { return; }
        hostField.setText(configuration.getHost());
        portSpinner.setIntValue(configuration.getPort());
        passwordField.setText(configuration.getPassword());
        // The confirmation field mirrors the loaded password, so an unchanged configuration passes
        // the match check.
        confirmPasswordField.setText(configuration.getPassword());
        // The division truncates to whole minutes: 150000 ms shows as 2.
        timeoutSpinner.setIntValue((int) (configuration.getConnectionTimeout() / 60000L));
        debugCheckBox.setSelected(configuration.getDebug());
    }

    public boolean isCorrect() {
        // Checks run in order and stop at the first failure: host, then password, then equality of
        // the two password fields.
        try {
            UIAssert.notEmpty(hostField, strings[3]);
            UIAssert.notEmpty(passwordField, strings[1]);
            // The char arrays from getPassword are compared by content. A mismatch reuses the same
            // message key as an empty password.
            UIAssert.isTrue(Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()),
                passwordField, strings[1]);
            return true;
        } catch (VerificationException e) {
            // The notification and the focus change handle the feedback here, so callers only use
            // the returned flag.
            new Notification(context, strings[2], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        // The text comes from the context's resources each time it is called.
        return new StringResource(context, strings[0]).toString();
    }

    private void applyLabels() {
        hostLabel.setText(new StringResource(context, strings[9]).toString());
        portLabel.setText(new StringResource(context, strings[11]).toString());
        passwordLabel.setText(new StringResource(context, strings[12]).toString());
        confirmPasswordLabel.setText(new StringResource(context, strings[15]).toString());
        timeoutLabel.setText(new StringResource(context, strings[10]).toString());
        secureCheckBox.setText(new StringResource(context, strings[14]).toString());
        debugCheckBox.setText(new StringResource(context, strings[13]).toString());
    }

    private void layoutComponents() {
        setLayout(new MigLayout("", strings[5], strings[7]));
        add(hostLabel);
        add(hostField, strings[8]);
        add(portLabel);
        add(portSpinner, strings[4]);
        add(passwordLabel);
        add(passwordField, strings[8]);
        add(confirmPasswordLabel);
        add(confirmPasswordField, strings[8]);
        add(timeoutLabel);
        add(timeoutSpinner, strings[4]);
        add(debugCheckBox, strings[6]);
    }

    // Scrambled resource keys are restored by these two steps.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // A one-character input gets an extra XOR here with the value decode uses at position 4.
        if (chars.length == 1) chars[0] ^= 0x75;
        return chars;
    }

    private static String decode(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        // Each character is XORed in place with one of five values chosen by index mod 5, and the
        // result is interned.
        for (int i = 0; length > i; i++) {
            result[i] ^= i % 5 == 0 ? 0x61 : i % 5 == 1 ? 0x15 : i % 5 == 2 ? 0x37 : i % 5 == 3 ? 0x3B : 0x75;
        }
        return new String(result).intern();
    }

    private static final String[] strings = {
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")) };
}
