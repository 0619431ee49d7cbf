/*
 * A wizard panel for entering one IP access rule: an address mask, a free-text reason, and an
 * allow or deny choice made with two radio buttons in one ButtonGroup. getRule builds an
 * IPAccessRule from the fields, and setRule fills the fields from an existing rule. isCorrect
 * blocks progress while the address is empty, showing a notification and focusing that field.
 * Every label, name and title is looked up from string resources through the event context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

final class IPAccessRuleDialog extends AbstractWizardPanel {

    //
    // Fields
    //

    private static final String reasonLabelKey = xorDecode(xorChars(""));
    private static final String allowKey = xorDecode(xorChars(""));
    private static final String denyKey = xorDecode(xorChars(""));
    private static final String addressLabelKey = xorDecode(xorChars(""));
    private static final String addressEmptyMessageKey = xorDecode(xorChars(""));
    private static final String nameKey = xorDecode(xorChars(""));
    private static final String errorTitleKey = xorDecode(xorChars(""));
    private static final String titleKey = xorDecode(xorChars(""));

    /**
     * Width, in columns, of both the address and reason text fields.
     */
    private static final int fieldColumns = 15;

    private final JTextField addressField;
    private final JTextField reasonField;
    private final JRadioButton allowButton;
    private final JRadioButton denyButton;

    //
    // Init
    //

    public IPAccessRuleDialog(EventContext context) {
        // A new GridBagPanel is passed as the content, and the cast below relies on contentPanel
        // being that same panel.
        super(context, new GridBagPanel());
        // IPAccessPanel.initCount is read once; if it is non-zero, the constructor increments the
        // shared Event.handledCount as its last step.
        int initCount = IPAccessPanel.initCount;
        GridBagPanel content = (GridBagPanel)contentPanel;

        addressField = new JTextField(fieldColumns);
        // The address gets a MarkedLabel while the reason gets a plain JLabel; only the address is
        // checked in isCorrect.
        content.addLine(new MarkedLabel(new StringResource(this.context, addressLabelKey).toString()), addressField);

        reasonField = new JTextField(fieldColumns);
        content.addLine(new JLabel(new StringResource(this.context, reasonLabelKey).toString()), reasonField);

        ButtonGroup buttonGroup = new ButtonGroup();
        allowButton = new JRadioButton(new StringResource(this.context, allowKey).toString());
        content.addLine(allowButton);
        // The group makes the two buttons mutually exclusive, and allow is selected by default, so
        // a new rule allows unless the user picks deny.
        buttonGroup.add(allowButton);
        allowButton.setSelected(true);

        denyButton = new JRadioButton(new StringResource(this.context, denyKey).toString());
        content.addLine(denyButton);
        buttonGroup.add(denyButton);

        // The tab label is added from toString() and getTitle(), both of which resolve resources
        // through the context set up by the superclass.
        tabPane.addContentLabel(toString(), getTitle());

        if (initCount != 0) {
            Event.handledCount++;
        }
    }

    //
    // Access
    //

    public String getTitle() {
        return new StringResource(context, titleKey).toString();
    }

    public IPAccessRule getRule() {
        // Only allowButton decides the rule's allowed flag; deny is implied when allow is not
        // selected.
        return new IPAccessRule(addressField.getText(), reasonField.getText(), allowButton.isSelected());
    }

    public void setRule(IPAccessRule rule) {
        addressField.setText(rule.getAddressMask());
        reasonField.setText(rule.getReason());
        allowButton.setSelected(rule.isAllowed());
        // Both buttons are set explicitly from the rule, so the selection matches rule.isAllowed()
        // in either case.
        denyButton.setSelected(!rule.isAllowed());
    }

    //
    // Wizard panel implementation
    //

    public boolean isCorrect() {

        try {

            // notEmpty throws VerificationException when the field is empty. Its message becomes
            // the notification text, and its component is the field that gets focus.
            UIAssert.notEmpty(addressField, addressEmptyMessageKey);
            return true;

        } catch(VerificationException e) {
            Notification dlg = new Notification(context, errorTitleKey, e.getMessage());
            dlg.show();
            e.getComponent().requestFocus();
            return false;
        }

    }

    //
    // Object overrides
    //

    public String toString() {
        return new StringResource(context, nameKey).toString();
    }

    //
    // Private operations
    //

    private static String xorDecode(char[] cs) {
        for(int i = 0, k = cs.length; i < k; ++i) {
            // Each char is XORed with one of five values chosen by its index modulo 5.
            cs[i] = (char)(cs[i] ^ (char)((i % 5 == 0) ? 101 : (i % 5 == 1) ? 81 : (i % 5 == 2) ? 81 : (i % 5 == 3) ? 72 : 3));
        }

        return new String(cs).intern();
    }

    private static char[] xorChars(String s) {
        char[] cs = s.toCharArray();

        // A one-char input is pre-XORed with the index-4 value of the decode cycle.
        if (cs.length == 1) {
            cs[0] ^= 0x3;
        }

        return cs;
    }

}
