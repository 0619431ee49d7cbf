/*
 * Wizard page that collects the options for a new certificate: validity in days, plus common name,
 * organization, unit, city, state and country. The constructor lays these out as label and field
 * rows on a grid-bag panel and registers the page's title and description with the wizard's tab
 * pane. The getters return the raw field contents. isCorrect checks the day count and, when the
 * check fails, shows a notification and moves focus to the failing component. All label, title and
 * message texts are resource keys resolved through the event context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import javax.swing.JLabel;
import javax.swing.JTextField;

public final class CertificateOptionsPanel extends AbstractWizardPanel {

    public final static String title = decode(unmask("")); //NON-NLS
    public final static String description = decode(unmask("")); //NON-NLS
    private static final String daysLabel = decode(unmask("")); //NON-NLS
    private static final String commonNameLabel = decode(unmask("")); //NON-NLS
    private static final String organizationLabel = decode(unmask("")); //NON-NLS
    private static final String organizationUnitLabel = decode(unmask("")); //NON-NLS
    private static final String cityLabel = decode(unmask("")); //NON-NLS
    private static final String stateLabel = decode(unmask("")); //NON-NLS
    private static final String countryLabel = decode(unmask("")); //NON-NLS
    private static final String validationTitle = decode(unmask("")); //NON-NLS
    private static final String daysErrorMessage = decode(unmask("")); //NON-NLS
    /**
     * Initial validity of 365 days, which lies inside the spinner range of 1 to maxDays.
     */
    private static final int defaultDays = 365;
    /**
     * Preferred width in columns. It sizes the text fields but does not limit how much can be
     * typed.
     */
    private static final int textColumns = 15;
    /**
     * Narrower preferred width used only for the country field. Input length is still not limited.
     */
    private static final int shortTextColumns = 3;
    private static final int maxDays = 10000;
    public static boolean trackInstances;
    private final IntegerSpinner daysSpinner;
    private final JTextField commonNameField;
    private final JTextField organizationField;
    private final JTextField organizationUnitField;
    private final JTextField cityField;
    private final JTextField stateField;
    private final JTextField countryField;

    public CertificateOptionsPanel(EventContext context) {
        super(context, new GridBagPanel());
        GridBagPanel panel = (GridBagPanel) contentPanel;
        // Bounded below by 1 and above by maxDays (10000).
        daysSpinner = new IntegerSpinner((long) 1, maxDays);
        daysSpinner.setIntValue(defaultDays);
        // Fill is switched off for the spinner row, on for the wide text rows, and off again
        // before the country row. Each setting affects the lines added after it.
        panel.setUseFill(false);
        panel.addLine(new JLabel(new StringResource(this.context, daysLabel).toString()), daysSpinner);
        panel.setUseFill(true);
        commonNameField = new JTextField(textColumns);
        panel.addLine(new JLabel(new StringResource(this.context, commonNameLabel).toString()), commonNameField);
        organizationField = new JTextField(textColumns);
        panel.addLine(new JLabel(new StringResource(this.context, organizationLabel).toString()), organizationField);
        organizationUnitField = new JTextField(textColumns);
        panel.addLine(new JLabel(new StringResource(this.context, organizationUnitLabel).toString()), organizationUnitField);
        cityField = new JTextField(textColumns);
        panel.addLine(new JLabel(new StringResource(this.context, cityLabel).toString()), cityField);
        stateField = new JTextField(textColumns);
        panel.addLine(new JLabel(new StringResource(this.context, stateLabel).toString()), stateField);
        countryField = new JTextField(shortTextColumns);
        panel.setUseFill(false);
        panel.addLine(new JLabel(new StringResource(this.context, countryLabel).toString()), countryField);
        // Registers the description under toString(), which is the resolved title, so the tab
        // label and the page title stay the same text.
        tabPane.addContentLabel(toString(), new StringResource(this.context, description).toString());
    }

    public int getDays() {
        return daysSpinner.getIntValue();
    }

    public String getCommonName() {
        return commonNameField.getText();
    }

    public String getOrganization() {
        return organizationField.getText();
    }

    public String getOrganizationUnit() {
        return organizationUnitField.getText();
    }

    public String getCity() {
        return cityField.getText();
    }

    public String getState() {
        return stateField.getText();
    }

    public String getCountry() {
        return countryField.getText();
    }

    public boolean isCorrect() {
        try {
            // When the condition is false, UIAssert throws a VerificationException that carries
            // the component and message used by the catch block below.
            UIAssert.isTrue(getDays() > 0, daysSpinner, daysErrorMessage);
        } catch (VerificationException e) {
            new Notification(context, validationTitle, e.getMessage()).show();
            // Puts focus on the field that failed so the user can correct it at once.
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    public String toString() {
        // Also serves as the tab label registered in the constructor.
        return new StringResource(context, title).toString();
    }

    // Decodes an obfuscated string constant.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6b;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5, then interns the
     * result.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
