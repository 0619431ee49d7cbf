/*
 * Builds a Swing editor for a FailoverServiceConfiguration. It has a MigLayout form for the
 * manager connection and a button panel holding a RunTaskAction. The constructor registers the
 * service check box with the connection widgets, then sets the labels, lays out both panels and
 * copies the given configuration in. getConfiguration and getManagerConfiguration read the widgets
 * back, converting the timeout between the spinner's seconds and the configuration's milliseconds.
 * validateInput reports the first failing check through a Notification, while verifyHost throws
 * instead.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.DisablingController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class FailoverEditor extends ContextPanel {

    private final JCheckBox enabledCheckBox = new JCheckBox();
    private final JLabel hostLabel = new MarkedLabel();
    private final JTextField hostField = new JTextField();
    private final JLabel portLabel = new JLabel();
    private final PortSpinner portSpinner = new PortSpinner();
    private final JLabel timeoutLabel = new JLabel();
    /**
     * Holds the timeout in whole seconds. setConfiguration and getManagerConfiguration convert it
     * from and to milliseconds with millisPerSecond.
     */
    private final IntegerSpinner timeoutSpinner = new IntegerSpinner(1L, 60L, 1L);
    private final JLabel passwordLabel = new MarkedLabel();
    private final JPasswordField passwordField = new JPasswordField();
    private final JLabel confirmLabel = new MarkedLabel();
    private final JPasswordField confirmField = new JPasswordField();
    private final JCheckBox substitutionCheckBox = new JCheckBox();
    private final JTextField substitutionField = new JTextField();
    /**
     * Field initializers run after super(context), so context is set when RunTaskAction is
     * created. The action also receives this editor.
     */
    private final JButton actionButton = new JButton(new RunTaskAction(context, this));

    public FailoverEditor(EventContext context,
                          FailoverServiceConfiguration configuration) {
        super(context);
        // This controller is created before layoutComponents adds the substitution controller and
        // the button's DisablingController. substitutionField is not in this list and belongs to
        // substitutionCheckBox instead.
        new EnablingController(enabledCheckBox, new JComponent[]{hostField,
                portSpinner,
                timeoutSpinner,
                passwordField,
                confirmField,
                substitutionCheckBox});
        applyLabels();
        layoutComponents();
        setConfiguration(configuration);
    }

    public FailoverServiceConfiguration getConfiguration() {
        return new FailoverServiceConfiguration(
                getManagerConfiguration(), getSubstitution(), enabledCheckBox.isSelected());
    }

    /**
     * Text in substitutionField is dropped unless its check box is selected. When selected, the
     * text is returned as is, even if empty, and validateInput is what rejects that case.
     */
    public String getSubstitution() {
        return substitutionCheckBox.isSelected() ? substitutionField.getText() : "";
    }

    public ManagerConfiguration getManagerConfiguration() {
        // The spinner's int seconds times the long millisPerSecond is computed in long arithmetic,
        // so 60 seconds becomes 60000 ms. Only passwordField supplies the password; confirmField
        // is not read.
        return new ManagerConfiguration(
                hostField.getText(),
                portSpinner.getIntValue(),
                new String(passwordField.getPassword()),
                timeoutSpinner.getIntValue() * millisPerSecond,
                false);
    }

    /**
     * The host is checked first, then the substitution, and checking stops at the first
     * VerificationException. The host is skipped when the service is disabled, but the
     * substitution is checked whenever its own box is selected.
     */
    public boolean validateInput() {
        try {
            if (enabledCheckBox.isSelected()) {
                UIAssert.notEmpty(this.hostField, strings[18]);
            }
            if (substitutionCheckBox.isSelected()) {
                UIAssert.notEmpty(substitutionField, strings[17]);
            }
            return true;
        } catch (VerificationException e) {
            new Notification(context,
                    strings[16],
                    e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Runs the same host check as validateInput, but unconditionally and without a Notification,
     * so the caller must handle the exception.
     */
    public void verifyHost() throws VerificationException {
        UIAssert.notEmpty(this.hostField, strings[18]);
    }

    /**
     * Returns a looked-up resource text, so anything that renders this editor through toString
     * shows that text.
     */
    public String toString() {
        return new StringResource(context, strings[19]).toString();
    }

    /**
     * The timeout is divided by millisPerSecond with integer division. For example, 2500 ms shows
     * as 2 seconds and is saved back as 2000. Both password fields receive the stored password, so
     * they start out equal. The substitution text is filled in even when its check box stays
     * unselected.
     */
    private void setConfiguration(FailoverServiceConfiguration configuration) {
        enabledCheckBox.setSelected(configuration.isEnabled());
        hostField.setText(configuration.getManagerConfiguration().getHost());
        portSpinner.setIntValue(configuration.getManagerConfiguration().getPort());
        timeoutSpinner.setLongValue(configuration.getManagerConfiguration().getConnectionTimeout() / millisPerSecond);
        passwordField.setText(configuration.getManagerConfiguration().getPassword());
        confirmField.setText(configuration.getManagerConfiguration().getPassword());
        substitutionCheckBox.setSelected(StringTools.isValidString(configuration.getSubstitution()));
        substitutionField.setText(configuration.getSubstitution());
    }

    /**
     * The index-to-widget pairing of strings entries exists only in these lines.
     */
    private void applyLabels() {
        enabledCheckBox.setText(new StringResource(context, strings[6]).toString());
        hostLabel.setText(new StringResource(context, strings[4]).toString());
        portLabel.setText(new StringResource(context, strings[0]).toString());
        timeoutLabel.setText(new StringResource(context, strings[2]).toString());
        passwordLabel.setText(new StringResource(context, strings[3]).toString());
        confirmLabel.setText(new StringResource(context, strings[5]).toString());
        substitutionCheckBox.setText(new StringResource(context, strings[1]).toString());
    }

    private void layoutComponents() {
        // DisablingController is attached to enabledCheckBox as a change listener and is given the
        // action button. The EnablingControllers instead take their check box in the constructor
        // call.
        enabledCheckBox.addChangeListener(new DisablingController(enabledCheckBox, actionButton));
        new EnablingController(substitutionCheckBox, substitutionField);
        setLayout(new BorderLayout());
        // Under BorderLayout each constraint string picks a region. Both strings come from the
        // strings array, so the two panels need different entries.
        add(createManagerPanel(), strings[14]);
        add(createButtonPanel(), strings[15]);
    }

    private JPanel createManagerPanel() {
        // Components are added in reading order, each label before its field. The placement
        // depends on the constraint strings passed with each add call.
        JPanel managerPanel = new JPanel(new MigLayout("", strings[7], strings[10]));
        managerPanel.add(enabledCheckBox, strings[11]);
        managerPanel.add(hostLabel);
        managerPanel.add(hostField, strings[8]);
        managerPanel.add(portLabel);
        managerPanel.add(portSpinner, strings[13]);
        managerPanel.add(timeoutLabel);
        managerPanel.add(timeoutSpinner, strings[13]);
        managerPanel.add(passwordLabel);
        managerPanel.add(passwordField, strings[8]);
        managerPanel.add(confirmLabel);
        managerPanel.add(confirmField, strings[8]);
        managerPanel.add(substitutionCheckBox, strings[12]);
        managerPanel.add(substitutionField, strings[9]);
        return managerPanel;
    }

    private JPanel createButtonPanel() {
        // The action button is the only button in this panel.
        JPanel buttonPanel = UITools.createButtonsPanel(new JButton[]{actionButton}, 2);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    /**
     * Used in both directions of the timeout conversion. Declaring it long makes the
     * multiplication in getManagerConfiguration use long arithmetic.
     */
    private static final long millisPerSecond = 1000L;

    // Single-character strings get an extra mask on their only character.
    private static char[] toXorChars(String s) {
        // toCharArray returns a new array, so decodeString can overwrite it in place.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x10;
        }
        return chars;
    }

    // Removes the rotating five-value XOR mask from an embedded string.
    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            char c = chars[i];
            char xor;
            switch (i % 5) {
                case 1:
                    xor = 0x22;
                    break;
                case 2:
                    xor = 0x3e;
                    break;
                case 3:
                    xor = 0x73;
                    break;
                case 0:
                    xor = 0x1e;
                    break;
                default:
                    xor = 0x10;
            }
            chars[i] = (char) (c ^ xor);
        }
        // Interning makes identical entries share one String instance.
        return new String(chars).intern();
    }

    private static final String[] strings = new String[]{decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars("")),
                                                         decodeString(toXorChars(""))};
}
