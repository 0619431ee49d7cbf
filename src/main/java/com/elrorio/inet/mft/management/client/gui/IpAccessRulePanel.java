/*
 * A wizard page for editing one IP access rule. It has an address-mask field with a marked label,
 * a reason field, and allow and deny radio buttons in one ButtonGroup. getRule builds a new
 * IPAccessRule from the widgets' current state, and setRule copies a rule back into them.
 * isCorrect checks only that the mask field is not empty; when it is, it shows a notification and
 * moves focus to that field. All visible text comes from StringResource lookups on the context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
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

final class IpAccessRulePanel extends AbstractWizardPanel {
    /**
     * Resource keys for the labels, title, display name and messages, produced at class load by
     * the decoding helpers below.
     */
    private static final String maskLabelText = xorToString(xorChars(""));
    private static final String reasonLabelText = xorToString(xorChars(""));
    private static final String allowLabelText = xorToString(xorChars(""));
    private static final String denyLabelText = xorToString(xorChars(""));
    private static final String title = xorToString(xorChars(""));
    private static final String displayName = xorToString(xorChars(""));

    private static final String maskRequiredMessage = xorToString(xorChars(""));

    private final JTextField addressMaskField;
    private final JTextField reasonField;
    private final JRadioButton allowButton;
    private final JRadioButton denyButton;

    private final static String errorTitle = xorToString(xorChars(""));
    private static final int TEXT_FIELD_COLUMNS = 15;

    /**
     * Allow is preselected so a new rule starts with one choice made, and the ButtonGroup keeps
     * the two buttons exclusive. The page registers its content label on tabPane last, after all
     * widgets exist.
     */
    public IpAccessRulePanel(EventContext parent) {
        super(parent, new GridBagPanel());
        // contentPanel is expected to be the GridBagPanel just passed to super.
        GridBagPanel gridBagPanel = (GridBagPanel) contentPanel;

        addressMaskField = new JTextField(TEXT_FIELD_COLUMNS);
        gridBagPanel.addLine(new MarkedLabel(new StringResource(context, maskLabelText).toString()), addressMaskField);
        reasonField = new JTextField(TEXT_FIELD_COLUMNS);
        gridBagPanel.addLine(new JLabel(new StringResource(context, reasonLabelText).toString()), reasonField);
        ButtonGroup buttonGroup = new ButtonGroup();
        allowButton = new JRadioButton(new StringResource(context, allowLabelText).toString());
        gridBagPanel.addLine(allowButton);
        buttonGroup.add(allowButton);
        allowButton.setSelected(true);
        denyButton = new JRadioButton(new StringResource(context, denyLabelText).toString());
        gridBagPanel.addLine(denyButton);
        buttonGroup.add(denyButton);

        tabPane.addContentLabel(toString(), getTitle());
    }

    public String getTitle() {
        return new StringResource(context, title).toString();
    }

    /**
     * The mask and reason are taken exactly as typed; no format check happens here.
     */
    public IPAccessRule getRule() {
        String mask = addressMaskField.getText();
        String reason = reasonField.getText();
        boolean allowed = allowButton.isSelected();

        return new IPAccessRule(mask, reason, allowed);
    }

    /**
     * Sets both buttons explicitly from isAllowed. A null rule throws on the first getter call.
     */
    public void setRule(IPAccessRule rule) {
        addressMaskField.setText(rule.getAddressMask());
        reasonField.setText(rule.getReason());
        allowButton.setSelected(rule.isAllowed());
        denyButton.setSelected(!rule.isAllowed());
    }

    /**
     * After the notification, focus goes to the component that the VerificationException carries.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(addressMaskField, maskRequiredMessage);
            return true;
        } catch (VerificationException e) {
            new Notification(
                    context,
                    errorTitle,
                    e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Serves as the display name and as the first argument to addContentLabel in the constructor.
     */
    public String toString() {
        return new StringResource(context, displayName).toString();
    }

    /**
     * A one-character input gets one extra XOR before decoding; longer inputs are returned
     * unchanged.
     */
    private static char[] xorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x36;
        }
        return c;
    }

    // Decodes an XOR-encoded string constant.
    private static String xorToString(char[] chars) {
        // XORs each char in place with a key picked by index modulo 5, and interns the result.
        for (int i = 0, length = chars.length; i < length; i++) {
            int hashByte;
            switch (i % 5) {
                case 0:
                    hashByte = 0x44;
                    break;
                case 1:
                    hashByte = 0x02;
                    break;
                case 2:
                    hashByte = 0x08;
                    break;
                case 3:
                    hashByte = 0x12;
                    break;
                default:
                    hashByte = 0x36;
            }
            chars[i] = (char) (chars[i] ^ hashByte);
        }
        return new String(chars).intern();
    }
}
