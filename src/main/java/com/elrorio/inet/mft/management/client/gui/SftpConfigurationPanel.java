/*
 * Scrollable form for one SFTP configuration: connection timeout in minutes, software version,
 * startup and authentication banners, algorithm lists held by an SftpAlgorithmsPanel, and optional
 * send and receive buffer sizes in kilobytes. The constructor finds the SftpConfiguration among
 * the given configurations or from ConfigurationLoader, builds the widgets, labels and lays them
 * out, and fills them with populateFields. buildConfiguration reads the widgets into a new
 * SftpConfiguration, turning minutes into milliseconds and kilobytes into bytes;
 * updateConfiguration stores that result as the configuration populateFields reads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class SftpConfigurationPanel extends ContextPanel {
    private static final int TEXT_FIELD_COLUMNS = 20;
    private static final int TEXT_AREA_ROWS = 3;
    /**
     * Not final because updateConfiguration replaces it; populateFields reads from whichever
     * instance is stored.
     */
    private SftpConfiguration configuration;
    private final JLabel softwareVersionLabel;
    private final JTextField softwareVersionField;
    private final JLabel startupBannerLabel;
    private final JTextArea startupBannerArea;
    private final JLabel authBannerLabel;
    private final JTextArea authBannerArea;
    private final JLabel timeoutLabel;
    private final IntegerSpinner timeoutSpinner;
    private final JLabel algorithmsLabel;
    private final SftpAlgorithmsPanel algorithmsPanel;
    private final JCheckBox receiveBufferCheckBox;
    private final IntegerSpinner receiveBufferSpinner;
    private final JLabel receiveBufferLabel;
    private final JCheckBox sendBufferCheckBox;
    private final IntegerSpinner sendBufferSpinner;
    private final JLabel sendBufferLabel;
    /**
     * Bytes per kilobyte for the buffer spinners.
     */
    private final int bufferUnit = 1024;
    /**
     * Holds the SftpConfiguration class, loaded on first use by findConfiguration and reused
     * afterwards.
     */
    static Class sftpConfigurationClass;
    /**
     * Indexed by the code below: 0 class name, 1 missing-configuration message, 2 and 3 validation
     * text and title, 4 to 8 MigLayout constraints, 9 the BorderLayout position, 10 the toString
     * resource key, 11 to 18 label resource keys.
     */
    private static final String[] strings = {decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))};

    public SftpConfigurationPanel(EventContext eventContext, Configuration[] configurations)
            throws Throwable {
        super(eventContext);
        // Runs before any widget is created, so a missing configuration throws and no widgets are
        // built.
        this.configuration = this.findConfiguration(configurations);
        this.softwareVersionLabel = new JLabel();
        this.softwareVersionField = new JTextField(20);
        this.startupBannerLabel = new JLabel();
        this.startupBannerArea = new JTextArea(3, 20);
        this.authBannerLabel = new JLabel();
        this.authBannerArea = new JTextArea(3, 20);
        this.timeoutLabel = new JLabel();
        // Timeout in minutes from 0 to 60 in steps of 1, starting at 5.
        this.timeoutSpinner = new IntegerSpinner(0L, 60L, 1L, 5L);
        this.algorithmsLabel = new JLabel();
        this.algorithmsPanel = new SftpAlgorithmsPanel(this.context);
        this.receiveBufferCheckBox = new JCheckBox();
        // Buffer sizes in kilobytes from 64 to 1024 in steps of 64; this overload takes no default
        // value.
        this.receiveBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
        this.receiveBufferLabel = new JLabel();
        new EnablingController(this.receiveBufferCheckBox,
                this.receiveBufferSpinner);
        this.sendBufferCheckBox = new JCheckBox();
        this.sendBufferSpinner = new IntegerSpinner(64L, 1024L, 64L);
        this.sendBufferLabel = new JLabel();
        new EnablingController(this.sendBufferCheckBox, this.sendBufferSpinner);
        this.initLabels();
        this.initLayout();
        // Must come last, since it writes the configuration into every widget created above.
        this.populateFields();
    }

    /**
     * Returns a fresh configuration and leaves the stored one untouched; updateConfiguration is
     * what keeps the result.
     */
    public SftpConfiguration buildConfiguration() {
        SftpConfiguration sftpConfiguration = new SftpConfiguration();
        // Minutes to milliseconds: a spinner value of 5 gives 300000.
        sftpConfiguration
                .setConnectionTimeout(this.timeoutSpinner.getLongValue()
                        * 60000L);
        sftpConfiguration.setSoftwareVersion(this.softwareVersionField
                .getText());
        sftpConfiguration.setStartupBanner(this.startupBannerArea.getText());
        sftpConfiguration.setAuthBanner(this.authBannerArea.getText());
        sftpConfiguration.setSupportedKexes(this.algorithmsPanel.getKexes());
        sftpConfiguration
                .setSupportedCiphers(this.algorithmsPanel.getCiphers());
        sftpConfiguration.setSupportedMacs(this.algorithmsPanel.getMacs());
        sftpConfiguration.setSupportedCompressions(this.algorithmsPanel
                .getCompressions());
        // An unchecked box gives null, meaning no size is set; a checked box at 128 gives 131072
        // bytes.
        sftpConfiguration
                .setReceiveBufferSize(this.receiveBufferCheckBox.isSelected() ? new Integer(
                        this.receiveBufferSpinner.getIntValue()
                                * 1024)
                        : null);
        // Same rule as the receive buffer: null when unchecked, otherwise kilobytes times 1024.
        sftpConfiguration.setSendBufferSize(this.sendBufferCheckBox
                .isSelected() ? new Integer(this.sendBufferSpinner.getIntValue()
                * 1024)
                : null);
        return sftpConfiguration;
    }

    public void updateConfiguration() {
        // Replaces the stored configuration with one built from the current widgets, so a later
        // populateFields shows exactly what was entered.
        this.configuration = this.buildConfiguration();
    }

    public void populateFields() {
        // Integer division drops partial minutes: 90000 ms shows as 1.
        this.timeoutSpinner.setLongValue(this.configuration
                .getConnectionTimeout() / 60000L);
        String returnValue = this.configuration.getSoftwareVersion();
        // A null string from the configuration is shown as empty text.
        this.softwareVersionField.setText((String) (returnValue != null ? returnValue
                : ""));
        returnValue = this.configuration.getStartupBanner();
        this.startupBannerArea
                .setText((String) (returnValue != null ? returnValue : ""));
        returnValue = this.configuration.getAuthBanner();
        this.authBannerArea
                .setText((String) (returnValue != null ? returnValue : ""));
        this.algorithmsPanel.setKexes(this.configuration.getSupportedKexes());
        this.algorithmsPanel.setCiphers(this.configuration
                .getSupportedCiphers());
        this.algorithmsPanel.setMacs(this.configuration.getSupportedMacs());
        this.algorithmsPanel.setCompressions(this.configuration
                .getSupportedCompressions());
        // The box is ticked only when a size is set, so buildConfiguration returns null for an
        // unset size.
        this.receiveBufferCheckBox.setSelected(this.configuration
                .getReceiveBufferSize() != null);
        // A null size leaves the spinner at 64; otherwise bytes are divided by 1024, so 131072
        // shows as 128 and any remainder below 1024 is dropped.
        this.receiveBufferSpinner
                .setIntValue(this.configuration.getReceiveBufferSize() != null ? this.configuration
                        .getReceiveBufferSize()
                        .intValue()
                        / 1024
                        : 64);
        this.sendBufferCheckBox
                .setSelected(this.configuration.getSendBufferSize() != null);
        this.sendBufferSpinner.setIntValue(this.configuration
                .getSendBufferSize() != null ? this.configuration
                .getSendBufferSize().intValue() / 1024
                : 64);
    }

    /**
     * Only the software version field is checked; on failure the user sees the exception message,
     * focus moves to the reported component, and false is returned.
     */
    public boolean validateInput() {
        try {
            UIAssert.notEmpty(this.softwareVersionField, strings[2]);
            return true;
        } catch (VerificationException e) {
            new Notification(this.context, strings[3], e.getMessage(), 0).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        // The display name is looked up again through StringResource on every call.
        return new StringResource(this.context, strings[10]).toString();
    }

    private SftpConfiguration findConfiguration(Configuration[] configurations)
            throws Throwable {
        SftpConfiguration sc;
        // The finder looks for a configuration whose class matches the lazily loaded
        // SftpConfiguration class.
        ObjectFinder finder = new ObjectFinder(
                new ClassEqualityCriterion(
                        sftpConfigurationClass == null ? (sftpConfigurationClass = invokeLoadClass(strings[0]))
                                : sftpConfigurationClass));
        sc = ((SftpConfiguration) finder.find(configurations));
        // Falls back to the configuration set from ConfigurationLoader when the supplied array has
        // no match.
        if (sc == null) {
            sc = ((SftpConfiguration) new ConfigurationLoader(this.context).load()
                    .findConfiguration(sftpConfigurationClass == null ? (sftpConfigurationClass = invokeLoadClass(strings[0]))
                            : sftpConfigurationClass));
        }
        // Neither source had one; the exception propagates out of the constructor.
        if (sc == null) {
            throw new Exception(strings[1]);
        }
        return sc;
    }

    private void initLabels() {
        this.softwareVersionLabel.setText(new StringResource(this.context,
                strings[15]).toString());
        this.startupBannerLabel.setText(new StringResource(this.context,
                strings[11]).toString());
        this.authBannerLabel.setText(new StringResource(this.context,
                strings[12]).toString());
        // The timeout and algorithms labels use the same key, strings[14], and the layout puts
        // algorithmsLabel beside the timeout spinner.
        this.timeoutLabel
                .setText(new StringResource(this.context, strings[14]).toString());
        this.algorithmsLabel
                .setText(new StringResource(this.context, strings[14]).toString());
        this.receiveBufferCheckBox.setText(new StringResource(this.context,
                strings[17]).toString());
        this.receiveBufferLabel.setText(new StringResource(this.context,
                strings[16]).toString());
        this.sendBufferCheckBox.setText(new StringResource(this.context,
                strings[18]).toString());
        this.sendBufferLabel.setText(new StringResource(this.context, strings[13])
                .toString());
    }

    private void initLayout() {
        this.setLayout(new BorderLayout());
        // The fields panel sits inside a scroll pane so a tall form stays reachable in a small
        // window.
        this.add(new JScrollPane(this.createFieldsPanel()), strings[9]);
        this.setBorder(UITools.createRecommendedBorder());
    }

    private JPanel createFieldsPanel() {
        // Components go in as label and field pairs in this order: timeout, send buffer, receive
        // buffer, software version, the two banners, then the algorithms panel with its own
        // constraint.
        JPanel panel = new JPanel(new MigLayout("", strings[4], strings[6]));
        panel.add(this.timeoutLabel);
        // Each spinner and its trailing label share one sub-panel, so the pair takes the single
        // field cell after its label.
        panel.add(UITools.createPanel(new JComponent[] { this.timeoutSpinner,
                this.algorithmsLabel }), strings[5]);
        panel.add(this.sendBufferCheckBox);
        panel.add(UITools.createPanel(new JComponent[] { this.sendBufferSpinner,
                this.sendBufferLabel }), strings[5]);
        panel.add(this.receiveBufferCheckBox);
        panel.add(UITools.createPanel(new JComponent[] {
                this.receiveBufferSpinner, this.receiveBufferLabel }), strings[5]);
        panel.add(this.softwareVersionLabel);
        panel.add(this.softwareVersionField, strings[7]);
        panel.add(this.startupBannerLabel);
        panel.add(new JScrollPane(this.startupBannerArea), strings[7]);
        panel.add(this.authBannerLabel);
        panel.add(new JScrollPane(this.authBannerArea), strings[7]);
        panel.add(this.algorithmsPanel, strings[8]);
        return panel;
    }

    /**
     * A ClassNotFoundException becomes a NoClassDefFoundError, which rethrow passes on unchecked,
     * so callers need no throws clause.
     */
    static Class invokeLoadClass(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input has its character XORed with a fixed key; empty or longer
            // input is returned unchanged.
            chars[0] = (char) (chars[0] ^ '-');
        }
        return chars;
    }

    // XORs each character with a key chosen by its position
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key = switch (i % 5) {
                case 0 -> 29;
                case 1 -> 78;
                case 2 -> 14;
                case 3 -> 35;
                default -> 45;
            };
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned so equal results share one String instance.
        return new String(chars).intern();
    }

    /**
     * The unchecked cast lets any Throwable escape undeclared; the return type only lets callers
     * write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
        throw ((T) ex);
    }

}
