/*
 * Edits a SecurityServiceConfiguration: an optional authentication timeout in seconds, an optional
 * pair of maximum attempts and timeout in minutes, and the rules shown in an ExecutionFlags panel.
 * The constructor links each check box to its spinners, builds the rules panel from the given
 * configuration, sets labels and layout, and only then loads the configuration into the controls.
 * getConfiguration builds a new configuration: each optional value whose box is cleared becomes
 * null, and spinner values are turned into milliseconds.
 */
package com.elrorio.inet.mft.management.client.gui.settings;

import com.elrorio.inet.mft.management.client.gui.ExecutionFlags;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class SecurityServicePanel extends ContextPanel {

    /**
     * These factors give the units of the spinners: authTimeoutSpinner counts seconds and
     * maxTimeoutSpinner counts minutes.
     */
    private static final long minuteMillis = 60 * 1000L;
    private static final long secondMillis = 1000;

    private final JCheckBox authTimeoutCheckBox = new JCheckBox();
    private final IntegerSpinner authTimeoutSpinner = new IntegerSpinner(1L, 10L, 1L, 1L);
    private final JLabel authTimeoutLabel = new JLabel();
    private final JCheckBox maxAttemptsCheckBox;
    private final IntegerSpinner maxAttemptsSpinner;
    private final JLabel maxAttemptsLabel;
    private final IntegerSpinner maxTimeoutSpinner;
    private final JLabel maxTimeoutLabel;
    private final ExecutionFlags rulesPanel;

    /**
     * The configuration must not be null, because its rules feed rulesPanel and its values are
     * loaded at the end. Loading is private, so the values can only be set here.
     */
    SecurityServicePanel(EventContext context, SecurityServiceConfiguration configuration) {
        super(context);
        // Links the check box to the spinner; this panel keeps no reference to the controller.
        new EnablingController(authTimeoutCheckBox, authTimeoutSpinner);
        maxAttemptsCheckBox = new JCheckBox();
        maxAttemptsSpinner = new IntegerSpinner(1L, 10L, 1L, 3L);
        maxAttemptsLabel = new JLabel();
        maxTimeoutSpinner = new IntegerSpinner(1L, 10L, 1L, 1L);
        maxTimeoutLabel = new JLabel();
        // One check box governs both the attempts spinner and the maximum timeout spinner.
        new EnablingController(maxAttemptsCheckBox, maxAttemptsSpinner, maxTimeoutSpinner);
        rulesPanel = new ExecutionFlags(this.context, configuration.getRules());
        applyLabels();
        layoutComponents();
        setConfiguration(configuration);
    }

    public SecurityServiceConfiguration getConfiguration() {
        // Example: an authentication timeout of 5 with its box ticked gives 5000 ms. With
        // maxAttemptsCheckBox ticked, 3 attempts and a timeout of 2 give 3 and 120000 ms. With
        // that box cleared, both the count and the timeout are null.
        return new SecurityServiceConfiguration(
            rulesPanel.getRules(),
            authTimeoutCheckBox.isSelected() ?
                new Long(authTimeoutSpinner.getLongValue() * secondMillis) : null,
            maxAttemptsCheckBox.isSelected() ?
                new Integer(maxAttemptsSpinner.getIntValue()) : null,
            maxAttemptsCheckBox.isSelected() ?
                new Long(maxTimeoutSpinner.getLongValue() * minuteMillis) : null
        );
    }

    public String toString() {
        return new StringResource(context, labels[2]).toString();
    }

    private void setConfiguration(SecurityServiceConfiguration configuration) {
        // A box is ticked exactly when its value is present. If a value is absent, the spinner
        // falls back to 1 second, 3 attempts or 1 minute.
        authTimeoutCheckBox.setSelected(configuration.getAuthenticationTimeout() != null);
        authTimeoutSpinner.setLongValue(configuration.getAuthenticationTimeout() != null ?
            configuration.getAuthenticationTimeout().longValue() / secondMillis : 1L);
        maxAttemptsCheckBox.setSelected(configuration.getMaxAuthenticationAttempts() != null);
        maxAttemptsSpinner.setIntValue(configuration.getMaxAuthenticationAttempts() != null ?
            configuration.getMaxAuthenticationAttempts().intValue() : 3);
        // This spinner checks only its own value for null, not whether attempts are set, so it can
        // hold a loaded value while its box is cleared.
        maxTimeoutSpinner.setLongValue(configuration.getMaxAuthenticationTimeout() != null ?
            configuration.getMaxAuthenticationTimeout().longValue() / minuteMillis : 1L);
    }

    private void applyLabels() {
        authTimeoutCheckBox.setText(new StringResource(context, labels[8]).toString());
        authTimeoutLabel.setText(new StringResource(context, labels[10]).toString());
        maxAttemptsCheckBox.setText(new StringResource(context, labels[6]).toString());
        maxAttemptsLabel.setText(new StringResource(context, labels[7]).toString());
        maxTimeoutLabel.setText(new StringResource(context, labels[9]).toString());
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // labels[0] and labels[1] are the BorderLayout position constraints for the options panel
        // and the rules panel.
        add(createOptionsPanel(), labels[0]);
        add(rulesPanel, labels[1]);
    }

    private Component createOptionsPanel() {
        // Two rows, each a check box followed by a group of its spinners and unit labels; both
        // groups use the constraint labels[5].
        JPanel panel = new JPanel(new MigLayout("", labels[4], labels[3]));
        panel.add(authTimeoutCheckBox);
        panel.add(UITools.createPanel(new JComponent[]{authTimeoutSpinner, authTimeoutLabel}), labels[5]);
        panel.add(maxAttemptsCheckBox);
        panel.add(UITools.createPanel(new JComponent[]{maxAttemptsSpinner, maxAttemptsLabel,
            maxTimeoutSpinner, maxTimeoutLabel}), labels[5]);
        return panel;
    }

    // Scrambled resource keys are restored by these two steps.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // A one-character input gets an extra XOR here with the value decode uses at position 4.
        if (chars.length == 1) chars[0] ^= 0x74;
        return chars;
    }

    private static String decode(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        // Each character is XORed in place with one of five values chosen by index mod 5, and the
        // result is interned.
        for (int i = 0; length > i; i++) {
            result[i] ^= i % 5 == 0 ? 0x19 : i % 5 == 1 ? 0x6F : i % 5 == 2 ? 0x72 : i % 5 == 3 ? 0x6F : 0x74;
        }
        return new String(result).intern();
    }

    private static final String[] labels = {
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
