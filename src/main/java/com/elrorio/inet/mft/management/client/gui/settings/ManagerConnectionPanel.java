/*
 * Edits the connection settings for a manager: host, port, password with confirmation, a timeout
 * in minutes and a debug flag. When showDebugOption is set, it also shows a secure check box.
 * setConfiguration copies a ManagerConfiguration into the fields and getConfiguration builds a new
 * one from them. isCorrect checks the input and reports the first problem through a Notification.
 * The secure box's state is not part of ManagerConfiguration and is reached only through
 * isSecureSelected and setSecure.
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

class ManagerConnectionPanel extends ContextPanel implements Verifiable {

    /**
     * Fixed at construction, this decides whether secureCheckBox is added to the layout and
     * whether setSecure has any effect.
     */
    private final boolean showDebugOption;

    private final JLabel hostLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmPasswordLabel;
    private final JPasswordField confirmPasswordField;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JCheckBox secureCheckBox;
    private final JCheckBox debugCheckBox;

    public ManagerConnectionPanel(EventContext context, boolean showDebugOption) {
        super(context);
        this.showDebugOption = showDebugOption;
        hostLabel = new MarkedLabel();
        hostField = new JTextField();
        portLabel = new JLabel();
        // Built with 1 and 65535, the bounds of a TCP port number.
        portSpinner = new PortSpinner(1, 65535);
        passwordLabel = new MarkedLabel();
        passwordField = new JPasswordField();
        confirmPasswordLabel = new MarkedLabel();
        confirmPasswordField = new JPasswordField();
        timeoutLabel = new JLabel();
        // The value is in minutes: getConfiguration and setConfiguration convert it to and from
        // milliseconds.
        timeoutSpinner = new IntegerSpinner(1L, 60L, 1L, 2L);
        secureCheckBox = new JCheckBox();
        debugCheckBox = new JCheckBox();
        applyLabels();
        buildLayout();
    }

    public ManagerConfiguration getConfiguration() {
        // The host is trimmed, the password is copied into a String and the confirmation field is
        // left out. The minutes are multiplied as a long, so a spinner value of 2 gives 120000 ms.
        return new ManagerConfiguration(hostField.getText().trim(), portSpinner.getIntValue(),
                new String(passwordField.getPassword()), timeoutSpinner.getIntValue() * 60000L,
                debugCheckBox.isSelected());
    }

    public void setConfiguration(ManagerConfiguration configuration) {
        // A null configuration leaves every field as it was.
        if(configuration == null) { return; }
        hostField.setText(configuration.getHost());
        portSpinner.setIntValue(configuration.getPort());
        passwordField.setText(configuration.getPassword());
        // Both password fields get the same value, so a configuration loaded unchanged passes the
        // match check in isCorrect.
        confirmPasswordField.setText(configuration.getPassword());
        // Integer division truncates: 90000 ms shows as 1 minute, and saving again yields 60000
        // ms.
        timeoutSpinner.setIntValue((int) (configuration.getConnectionTimeout() / 60000L));
        debugCheckBox.setSelected(configuration.getDebug());
    }

    public boolean isSecureSelected() {
        return secureCheckBox.isSelected();
    }

    public void setSecure(boolean secure) {
        // Without the option the box is not on screen, and the call is ignored, so
        // isSecureSelected keeps returning the box's earlier state.
        if (showDebugOption) {
            secureCheckBox.setSelected(secure);
        }
    }

    public boolean isCorrect() {
        // The checks run in order and the first failure skips the rest: host not empty, then
        // password not empty, then both password fields equal. Both password checks report the
        // same message key.
        try {
            UIAssert.notEmpty(hostField, strings[7]);
            UIAssert.notEmpty(passwordField, strings[9]);
            // getPassword returns char arrays, and Arrays.equals compares their contents element
            // by element.
            UIAssert.isTrue(Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()),
                passwordField, strings[9]);
            return true;
        } catch (VerificationException e) {
            // The message is shown and focus moves to the component the exception names, so the
            // caller only has to act on the false result.
            new Notification(context, strings[8], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    private void applyLabels() {
        hostLabel.setText(new StringResource(context, strings[6]).toString());
        portLabel.setText(new StringResource(context, strings[5]).toString());
        passwordLabel.setText(new StringResource(context, strings[0]).toString());
        confirmPasswordLabel.setText(new StringResource(context, strings[1]).toString());
        timeoutLabel.setText(new StringResource(context, strings[4]).toString());
        secureCheckBox.setText(new StringResource(context, strings[2]).toString());
        debugCheckBox.setText(new StringResource(context, strings[3]).toString());
    }

    private void buildLayout() {
        setLayout(new MigLayout("", strings[15], strings[12]));
        add(hostLabel);
        add(hostField, strings[13]);
        add(portLabel);
        add(portSpinner, strings[11]);
        add(passwordLabel);
        add(passwordField, strings[13]);
        add(confirmPasswordLabel);
        add(confirmPasswordField, strings[13]);
        // The secure box has its own constraint and sits between the password rows and the timeout
        // row only when showDebugOption is set.
        if (showDebugOption) {
            add(secureCheckBox, strings[14]);
        }
        add(timeoutLabel);
        add(timeoutSpinner, strings[11]);
        add(debugCheckBox, strings[10]);
    }

    // Scrambled resource keys are restored by these two steps.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // A one-character input gets an extra XOR here with the value decode uses at position 4.
        if (chars.length == 1) chars[0] ^= 0xB;
        return chars;
    }

    private static String decode(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        // Works in place on the array: each character is XORed with one of five values picked by
        // index mod 5, and the result is interned.
        for (int i = 0; length > i; i++) {
            result[i] ^= i % 5 == 0 ? 0x76 : i % 5 == 1 ? 0x2C : i % 5 == 2 ? 0x12 : i % 5 == 3 ? 0x35 : 0xB;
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
