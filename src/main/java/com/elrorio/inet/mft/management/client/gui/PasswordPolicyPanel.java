/*
 * An editor panel that maps a PasswordServiceDescriptor onto Swing controls and back. There are
 * four optional numeric limits, each a checkbox paired with a 1 to 100 spinner and a unit label.
 * They are followed by five plain checkboxes: four character-class requirements and a login-denial
 * flag. applyDescriptor loads values into the controls and buildDescriptor creates a new
 * descriptor from them. The constructor runs setLabels, layoutComponents and then applyDescriptor,
 * so the panel shows the given descriptor once built. Label texts and MigLayout constraint strings
 * come from labelKeys, produced by decodeChars and decodeString.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.StringResource;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

class PasswordPolicyPanel extends ContextPanel {

    /**
     * Defaults shown in a spinner whose setting is absent from the descriptor. All four fall
     * inside the spinners' 1 to 100 range.
     */
    private static final int defaultMinLength = 8;
    private static final int defaultMaxAgeDays = 90;
    private static final int defaultExpirationDays = 10;
    private static final int defaultHistoryLength = 3;
    /**
     * 24 × 60 × 60 × 1000. Max age is edited in days but stored in the descriptor as milliseconds.
     */
    private static final long millisPerDay = 86400000L;

    private final JCheckBox minLengthCheckBox = new JCheckBox();
    /**
     * Arguments are minimum 1, maximum 100, step 1 and initial value 8. The other three spinners
     * use the same bounds with their own defaults.
     */
    private final IntegerSpinner minLengthSpinner = new IntegerSpinner(1L, 100L, 1L, defaultMinLength);
    private final JLabel minLengthLabel = new JLabel();

    private final JCheckBox maxAgeCheckBox;
    private final IntegerSpinner maxAgeSpinner;
    private final JLabel maxAgeLabel;

    private final JCheckBox expirationCheckBox;
    private final IntegerSpinner expirationSpinner;
    private final JLabel expirationLabel;

    private final JCheckBox historyCheckBox;
    private final IntegerSpinner historySpinner;
    private final JLabel historyLabel;

    private final JLabel spacerLabel;

    private final JCheckBox uppercaseCheckBox;
    private final JCheckBox lowercaseCheckBox;
    private final JCheckBox numericCheckBox;
    private final JCheckBox nonAlphaNumericCheckBox;

    private final JCheckBox loginDeniedCheckBox;

    public PasswordPolicyPanel(EventContext context, ServiceDescriptor descriptor) {
        super(context);
        // Each EnablingController ties a checkbox to its spinner. The instance is not stored in a
        // field, so only what its constructor sets up remains in effect.
        new EnablingController(minLengthCheckBox, minLengthSpinner);
        maxAgeCheckBox = new JCheckBox();
        maxAgeSpinner = new IntegerSpinner(1L, 100L, 1L, defaultMaxAgeDays);
        maxAgeLabel = new JLabel();
        new EnablingController(maxAgeCheckBox, maxAgeSpinner);
        expirationCheckBox = new JCheckBox();
        expirationSpinner = new IntegerSpinner(1L, 100L, 1L, defaultExpirationDays);
        expirationLabel = new JLabel();
        new EnablingController(expirationCheckBox, expirationSpinner);
        historyCheckBox  = new JCheckBox();
        historySpinner = new IntegerSpinner(1L, 100L, 1L, defaultHistoryLength);
        historyLabel = new JLabel();
        new EnablingController(historyCheckBox, historySpinner);
        spacerLabel = new JLabel();

        uppercaseCheckBox = new JCheckBox();
        lowercaseCheckBox = new JCheckBox();
        numericCheckBox = new JCheckBox();
        nonAlphaNumericCheckBox = new JCheckBox();

        loginDeniedCheckBox = new JCheckBox();

        setLabels();
        layoutComponents();
        applyDescriptor(descriptor);
    }

    /**
     * An unchecked numeric setting is never set and is left as the new descriptor has it. A
     * checked one writes the spinner value, so the checkbox alone decides presence.
     */
    public ServiceDescriptor buildDescriptor() {
        PasswordServiceDescriptor descriptor = new PasswordServiceDescriptor();
        if (minLengthCheckBox.isSelected()) {
            descriptor.setMinPasswordLength(new Integer(minLengthSpinner.getIntValue()));
        }
        if (maxAgeCheckBox.isSelected()) {
            // Days are converted in long arithmetic. For example, 90 days gives 90 × 86,400,000 =
            // 7,776,000,000 ms, which is beyond int range.
            descriptor.setMaxPasswordAge(new Long(maxAgeSpinner.getLongValue() * millisPerDay));
        }
        if (expirationCheckBox.isSelected()) {
            descriptor.setPasswordExpirationNotificationDays(new Integer(expirationSpinner.getIntValue()));
        }
        if (historyCheckBox.isSelected()) {
            descriptor.setEqualPasswordsHistoryLength(new Integer(historySpinner.getIntValue()));
        }
        // The five boolean flags are always written, false included, unlike the optional numeric
        // settings.
        descriptor.setUppercaseRequired(uppercaseCheckBox.isSelected());
        descriptor.setLowercaseRequired(lowercaseCheckBox.isSelected());
        descriptor.setNumericRequired(numericCheckBox.isSelected());
        descriptor.setNonAlphaNumericRequired(nonAlphaNumericCheckBox.isSelected());
        descriptor.setNonCompliantPasswordLoginDenied(loginDeniedCheckBox.isSelected());
        return descriptor;
    }

    /**
     * Throws ClassCastException for any descriptor that is not a PasswordServiceDescriptor. For
     * each numeric setting, a null value clears the checkbox and resets the spinner to its
     * default, so stale values from an earlier descriptor do not linger.
     */
    public void applyDescriptor(ServiceDescriptor serviceDescriptor) {
        PasswordServiceDescriptor descriptor = (PasswordServiceDescriptor) serviceDescriptor;
        minLengthCheckBox.setSelected(descriptor.getMinPasswordLength() != null);
        minLengthSpinner.setIntValue(descriptor.getMinPasswordLength() != null ?
                                        descriptor.getMinPasswordLength().intValue() : defaultMinLength);
        maxAgeCheckBox.setSelected(descriptor.getMaxPasswordAge() != null);
        // Integer division drops partial days. For example, 129,600,000 ms (36 hours) shows as 1,
        // and saving it back writes 86,400,000.
        maxAgeSpinner.setLongValue(descriptor.getMaxPasswordAge() != null ?
                                    descriptor.getMaxPasswordAge().longValue() / millisPerDay : defaultMaxAgeDays);
        expirationCheckBox.setSelected(descriptor.getPasswordExpirationNotificationDays() != null);
        expirationSpinner.setIntValue(descriptor.getPasswordExpirationNotificationDays() != null ?
                                        descriptor.getPasswordExpirationNotificationDays().intValue() : defaultExpirationDays);
        historyCheckBox.setSelected(descriptor.getEqualPasswordsHistoryLength() != null);
        historySpinner.setIntValue(descriptor.getEqualPasswordsHistoryLength() != null ?
                                    descriptor.getEqualPasswordsHistoryLength().intValue() : defaultHistoryLength);

        uppercaseCheckBox.setSelected(descriptor.isUppercaseRequired());
        lowercaseCheckBox.setSelected(descriptor.isLowercaseRequired());
        numericCheckBox.setSelected(descriptor.isNumericRequired());
        nonAlphaNumericCheckBox.setSelected(descriptor.isNonAlphaNumericRequired());

        loginDeniedCheckBox.setSelected(descriptor.isNonCompliantPasswordLoginDenied());
    }

    /**
     * Resolves the title from labelKeys[6] on every call rather than caching it.
     */
    public String toString() {
        return new StringResource(context, labelKeys[6]).toString();
    }

    /**
     * Checkbox, label and spacer texts come from fixed labelKeys positions, so reordering that
     * array changes which control gets which text.
     */
    private void setLabels() {
        minLengthCheckBox.setText(new StringResource(context, labelKeys[20]).toString());
        minLengthLabel.setText(new StringResource(context, labelKeys[9]).toString());
        maxAgeCheckBox.setText(new StringResource(context, labelKeys[19]).toString());
        maxAgeLabel.setText(new StringResource(context, labelKeys[15]).toString());
        expirationCheckBox.setText(new StringResource(context, labelKeys[16]).toString());
        expirationLabel.setText(new StringResource(context, labelKeys[18]).toString());
        historyCheckBox.setText(new StringResource(context, labelKeys[14]).toString());
        historyLabel.setText(new StringResource(context, labelKeys[13]).toString());
        spacerLabel.setText(new StringResource(context, labelKeys[11]).toString());
        uppercaseCheckBox.setText(new StringResource(context, labelKeys[8]).toString());
        lowercaseCheckBox.setText(new StringResource(context, labelKeys[7]).toString());
        numericCheckBox.setText(new StringResource(context, labelKeys[12]).toString());
        nonAlphaNumericCheckBox.setText(new StringResource(context, labelKeys[10]).toString());
        loginDeniedCheckBox.setText(new StringResource(context, labelKeys[17]).toString());
    }

    private void layoutComponents() {
        // The MigLayout constructor takes layout, column and row constraints in that order. Here
        // the layout constraint is the literal "" and the column and row constraints are
        // labelKeys[0] and labelKeys[5].
        setLayout(new MigLayout("", labelKeys[0], labelKeys[5]));
        // Components are placed in the order they are added, so each checkbox is followed by the
        // panel holding its spinner and unit label.
        add(minLengthCheckBox);
        add(UITools.createPanel(new JComponent[] {minLengthSpinner, minLengthLabel}), labelKeys[3]);
        add(maxAgeCheckBox);
        add(UITools.createPanel(new JComponent[] {maxAgeSpinner, maxAgeLabel}), labelKeys[3]);
        add(expirationCheckBox);
        add(UITools.createPanel(new JComponent[] {expirationSpinner, expirationLabel}), labelKeys[3]);
        add(historyCheckBox);
        add(UITools.createPanel(new JComponent[] {historySpinner, historyLabel}), labelKeys[3]);
        // An unlabelled JLabel is added between the numeric rows and the spacer label, using the
        // same constraint as the spinner panels.
        add(new JLabel(), labelKeys[3]);
        add(spacerLabel, labelKeys[3]);
        add(uppercaseCheckBox, labelKeys[2]);
        add(lowercaseCheckBox, labelKeys[2]);
        add(numericCheckBox, labelKeys[2]);
        add(nonAlphaNumericCheckBox, labelKeys[4]);
        add(loginDeniedCheckBox, labelKeys[1]);
    }

    // Reverses the XOR masking of the embedded string constants.
    private static char[] decodeChars(String s) {
	    // A one-character input is XOR-ed with 112 before the per-position pass; other lengths
	    // pass through unchanged.
	    char[] chars = s.toCharArray();
	    if(chars.length == 1) { chars[0] ^= 112; }
	    return chars;
	}

	private static String decodeString(char[] chars) {
	    // XORs in place with a key cycling every five positions: 69, 39, 6, 116, 112. For example,
	    // index 3 gets 116.
	    for(int i=0; i<chars.length; ++i) {
	        chars[i] ^= ((i % 5) == 0) ? 69 :
			    ((i % 5) == 1) ? 39 :
			    ((i % 5) == 2) ? 6 :
			    ((i % 5) == 3) ? 116 : 112;
	    }
	    return new String(chars).intern();
	}
	/**
	 * Declared after the methods but initialised at class initialisation, before any constructor
	 * call reads it. The 21 entries are used by index in toString, setLabels and layoutComponents.
	 */
	private static final String[] labelKeys = {decodeString(decodeChars("")),
                                  decodeString(decodeChars("")),
                                  decodeString(decodeChars("")),
                                  decodeString(decodeChars("")),
                                  decodeString(decodeChars("")),
                                  decodeString(decodeChars("")),
                                  decodeString(decodeChars("")),
                                  decodeString(decodeChars("")),
                                  decodeString(decodeChars("")),
                                  decodeString(decodeChars("")),
                                  decodeString(decodeChars("")),
                                  decodeString(decodeChars("")),
                                  decodeString(decodeChars("")),
                                  decodeString(decodeChars("")),
                                  decodeString(decodeChars("")),
                                  decodeString(decodeChars("")),
                                  decodeString(decodeChars("")),
                                  decodeString(decodeChars("")),
                                  decodeString(decodeChars("")),
                                  decodeString(decodeChars("")),
                                  decodeString(decodeChars(""))};
}
