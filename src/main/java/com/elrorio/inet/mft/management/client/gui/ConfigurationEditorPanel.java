/*
 * Edits one HttpConfiguration through Swing widgets: logo image, language translations,
 * auto-logout timing, display check boxes, a redirection URL and a connection timeout. The
 * constructor picks the configuration to show from the array it is given, falling back to a
 * default loaded through ConfigurationLoader. It then builds the widgets and calls updateFields to
 * copy that configuration into them. buildConfiguration goes the other way, producing a new
 * HttpConfiguration from the widget state, and reloadConfiguration keeps that result as the
 * current one. Static package-level bridge methods let other classes in the package that hold a
 * panel reach private steps such as setLogoImage and populateLanguages.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.HttpConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.ImageFileChooser;
import com.elrorio.util.gui.tools.LoadDataAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

class ConfigurationEditorPanel extends ContextPanel {

    /**
     * Runs as an instance initializer, after super(context) has set context but before the
     * constructor body, so the constructor can assert the result. It loads all configurations and
     * keeps the one matching the class named by resourceKeys[13], which is resolved once and
     * cached in httpConfigurationClass.
     */
    private final HttpConfiguration defaultConfiguration = (HttpConfiguration)
            new ConfigurationLoader(context).load().findConfiguration(httpConfigurationClass != null
                    ? httpConfigurationClass : (httpConfigurationClass = loadClass(resourceKeys[13])));

    /**
     * The configuration currently shown; updateFields reads from it and reloadConfiguration
     * replaces it with a rebuilt one.
     */
    private HttpConfiguration configuration;
    /**
     * Raw logo bytes behind logoImageLabel, kept by setLogoImage so buildConfiguration can store
     * the same bytes.
     */
    private byte[] logo;
    private final JLabel logoTitleLabel;
    private final JLabel logoImageLabel;
    private final JButton loadLogoButton;
    private final JLabel languagesLabel;
    private final JComboBox languageCombo;
    private final JButton editLanguageButton;
    private final JButton addLanguageButton;
    private final PropertiesTableModel translationModel;
    private final JTable translationTable;
    private final JCheckBox autoLogoutCheckBox;
    private final IntegerSpinner autoLogoutMinutesSpinner;
    private final JLabel autoLogoutMinutesLabel;
    private final IntegerSpinner autoLogoutSecondsSpinner;
    private final JLabel autoLogoutSecondsLabel;
    private final JCheckBox showButtonsShortcutsCheckBox;
    private final JCheckBox showLoginInfoCheckBox;
    private final JCheckBox showAccountLinkCheckBox;
    private final JCheckBox showTransferTypeCheckBox;
    private final JLabel redirectionUrlLabel;
    private final JTextField redirectionUrlField;
    private final JLabel connectionTimeoutLabel;
    private final IntegerSpinner connectionTimeoutSpinner;
    /**
     * Lazily filled result of loadClass(resourceKeys[13]), shared by every panel; both the field
     * initializer and findConfiguration fill it on first use.
     */
    static Class httpConfigurationClass;
    /**
     * Built once at class load and used by index: lookup keys for texts and messages, the class
     * name at index 13, a table client-property key at 14, and MigLayout constraints from 18
     * upward. Being static, it is ready before any instance initializer reads it.
     */
    private static final String[] resourceKeys = {decodeString(decodeChars("")),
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
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    /**
     * Every final widget is created before configureTable, setLabelTexts, layoutComponents and
     * updateFields run, because those methods use them; updateFields runs last so the widgets show
     * the chosen configuration. Whatever the loader or the class lookup throws propagates from
     * here.
     */
    public ConfigurationEditorPanel(EventContext context, Configuration[] configurations) throws Throwable {
        super(context);

        // Fails construction when the loader has no configuration of the required class, since
        // findConfiguration falls back to this value.
        Assert.notNull(defaultConfiguration);

        configuration = findConfiguration(configurations);

        languagesLabel = new JLabel();

        languageCombo = new JComboBox();
        languageCombo.setRenderer(new TaggedPropertiesListCellRenderer(this.context));

        languageCombo.addItemListener(new PanelSelectionListener(this));
        editLanguageButton = new JButton(new AddLocaleAction(this.context, languageCombo));
        // Starts disabled; populateLanguages enables it once the combo holds at least one
        // language.
        editLanguageButton.setEnabled(false);
        addLanguageButton = new JButton(new ActionDelegate2(this.context, this));
        translationModel = new PropertiesTableModel(this.context);
        translationTable = new JTable(translationModel);

        logoTitleLabel = new JLabel();
        logoImageLabel = new JLabel();
        loadLogoButton = new JButton(createLoadLogoAction());

        autoLogoutCheckBox = new JCheckBox();
        // Minutes range 1 to 60 in steps of 1; seconds range 10 to 60 in steps of 10, matching the
        // conversions in buildConfiguration and updateFields.
        autoLogoutMinutesSpinner = new IntegerSpinner(1L, 60L, 1L);
        autoLogoutMinutesLabel = new JLabel();
        autoLogoutSecondsSpinner = new IntegerSpinner(10L, 60L, 10L);
        autoLogoutSecondsLabel = new JLabel();
        showButtonsShortcutsCheckBox = new JCheckBox();
        showLoginInfoCheckBox = new JCheckBox();
        showAccountLinkCheckBox = new JCheckBox();
        showTransferTypeCheckBox = new JCheckBox();

        redirectionUrlLabel = new JLabel();
        redirectionUrlField = new JTextField();

        connectionTimeoutLabel = new JLabel();
        // Connection timeout in seconds, 1 to 1000; buildConfiguration stores it in milliseconds.
        connectionTimeoutSpinner = new IntegerSpinner(1L, 1000L);

        configureTable();
        setLabelTexts();
        layoutComponents();
        updateFields();
    }

    /**
     * Creates a new HttpConfiguration from the widgets without touching the current one. Languages
     * are copied in combo order, which populateLanguages sorted by tag.
     */
    public HttpConfiguration buildConfiguration() {
        HttpConfiguration configuration = new HttpConfiguration();
        configuration.setLogo(new ByteArrayShell(this.logo));
        TaggedProperties[] languages = new TaggedProperties[languageCombo.getModel().getSize()];
        for (int i=0; i<languages.length; i++) {
            languages[i] = (TaggedProperties) languageCombo.getModel().getElementAt(i);
        }
        configuration.setLanguages(languages);

        // The timeout is set only when the check box is ticked; otherwise the new object keeps
        // what HttpConfiguration starts with. Spinner values become milliseconds: 5 minutes and 30
        // seconds give 300000 and 30000.
        if (autoLogoutCheckBox.isSelected()) {
            configuration.setAutoLogoutTimeout(
                    new AutoLogoutTimeout(
                            autoLogoutMinutesSpinner.getLongValue() * 60000L,
                            (autoLogoutSecondsSpinner.getLongValue() * 1000L)
                    )
            );
        }
        configuration.setShowButtonsShortcuts(showButtonsShortcutsCheckBox.isSelected());
        configuration.setShowLoginInfo(showLoginInfoCheckBox.isSelected());
        configuration.setShowAccountLink(showAccountLinkCheckBox.isSelected());
        configuration.setRedirectionUrl(redirectionUrlField.getText());
        // Seconds to milliseconds: a spinner value of 30 is stored as 30000.
        configuration.setConnectionTimeout(connectionTimeoutSpinner.getLongValue() * 1000L);
        configuration.setShowTransferType(showTransferTypeCheckBox.isSelected());

        return configuration;
    }

    /**
     * Makes the widget state the current configuration; the widgets are not reloaded, so a later
     * updateFields shows this snapshot.
     */
    public void reloadConfiguration() {
        this.configuration = buildConfiguration();
    }

    /**
     * Copies the current configuration into every widget, the reverse of buildConfiguration.
     */
    public void updateFields() {
        setLogoImage(configuration.getLogoBytes());
        populateLanguages(configuration);

        AutoLogoutTimeout autoLogoutTimeout = configuration.getAutoLogoutTimeout();
        if (autoLogoutTimeout != null) {
            autoLogoutCheckBox.setSelected(true);
            // Integer division drops remainders: a stored 90000 ms shows as 1 minute, and a 25500
            // ms cancel timeout as 25 seconds.
            autoLogoutMinutesSpinner.setLongValue(autoLogoutTimeout.getValue() / 60000L);
            autoLogoutSecondsSpinner.setLongValue(autoLogoutTimeout.getCancelTimeout() / 1000L);
        } else {
            // The spinners keep their previous values when no timeout is stored.
            autoLogoutCheckBox.setSelected(false);
        }

        showButtonsShortcutsCheckBox.setSelected(configuration.getShowButtonsShortcuts());
        showLoginInfoCheckBox.setSelected(configuration.getShowLoginInfo());
        showAccountLinkCheckBox.setSelected(configuration.getShowAccountLink());
        redirectionUrlField.setText(configuration.getRedirectionUrl());
        // Milliseconds back to seconds, truncating: 1500 shows as 1.
        connectionTimeoutSpinner.setLongValue(configuration.getConnectionTimeout() / 1000L);
        showTransferTypeCheckBox.setSelected(configuration.getShowTransferType());
    }

    /**
     * Looks up the localized text for resourceKeys[0] on each call.
     */
    public String toString() {
        return new StringResource(context, resourceKeys[0]).toString();
    }



    /**
     * Returns what the ObjectFinder picks with a ClassEqualityCriterion on the cached class, or
     * defaultConfiguration when the finder returns null.
     */
    private HttpConfiguration findConfiguration(Configuration[] configurations) throws Throwable {
        final ObjectFinder finder = new ObjectFinder(
                new ClassEqualityCriterion(httpConfigurationClass != null
                        ? httpConfigurationClass : (httpConfigurationClass = loadClass(resourceKeys[13])))
        );
        HttpConfiguration httpConfiguration = (HttpConfiguration) finder.find(configurations);
        if (httpConfiguration == null)
            httpConfiguration = defaultConfiguration;

        return httpConfiguration;
    }


    /**
     * Needs a translation model with at least two columns, or getColumn(1) throws. It gives
     * single-row selection, no intercell spacing and a fixed column order, and preferred widths of
     * 5 and 15 give roughly a one-to-three split when the table sizes its columns.
     */
    private void configureTable() {
        // Sets the client property named by resourceKeys[14] to TRUE.
        translationTable.putClientProperty(resourceKeys[14], Boolean.TRUE);
        translationTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        translationTable.setIntercellSpacing(new Dimension(0, 0));
        translationTable.getTableHeader().setReorderingAllowed(false);

        translationTable.getColumnModel().getColumn(0).setMinWidth(5);
        translationTable.getColumnModel().getColumn(0).setPreferredWidth(5);

        translationTable.getColumnModel().getColumn(1).setMinWidth(5);
        translationTable.getColumnModel().getColumn(1).setPreferredWidth(15);
    }

    /**
     * Combines a ByteDataHolder bound to this panel, the image chooser and a notification built
     * from resourceKeys 15 and 16 into the action behind loadLogoButton, labelled through
     * resourceKeys[17].
     */
    private LoadDataAction createLoadLogoAction() {
        ByteDataHolder holder = new ByteDataHolder(this);
        Notification notification = new Notification(context, resourceKeys[15], resourceKeys[16], 0);
        return new LoadDataAction(context, resourceKeys[17], holder, createImageFileChooser(), notification);
    }

    private JFileChooser createImageFileChooser() {
        return new ImageFileChooser(new StringResource(context, resourceKeys[12]).toString());
    }

    /**
     * Each text is resolved once, at construction, through StringResource with the key at the
     * index shown.
     */
    private void setLabelTexts() {
        languagesLabel.setText(new StringResource(context, resourceKeys[10]).toString());
        logoTitleLabel.setText(new StringResource(context, resourceKeys[1]).toString());
        autoLogoutCheckBox.setText(new StringResource(context, resourceKeys[2]).toString());
        autoLogoutMinutesLabel.setText(new StringResource(context, resourceKeys[8]).toString());
        autoLogoutSecondsLabel.setText(new StringResource(context, resourceKeys[11]).toString());
        showButtonsShortcutsCheckBox.setText(new StringResource(context, resourceKeys[3]).toString());
        showLoginInfoCheckBox.setText(new StringResource(context, resourceKeys[4]).toString());
        showAccountLinkCheckBox.setText(new StringResource(context, resourceKeys[6]).toString());
        showTransferTypeCheckBox.setText(new StringResource(context, resourceKeys[7]).toString());
        redirectionUrlLabel.setText(new StringResource(context, resourceKeys[5]).toString());
        connectionTimeoutLabel.setText(new StringResource(context, resourceKeys[9]).toString());
    }

    private void layoutComponents() {
        // Links the auto-logout check box with both spinners through an EnablingController; the
        // controller is not kept in a field.
        new EnablingController(autoLogoutCheckBox, autoLogoutMinutesSpinner, autoLogoutSecondsSpinner);

        // Column and row constraints come from resourceKeys 20 and 23, and the per-component
        // constraints below come from other entries, so those strings decide where rows end. The
        // add order is the visual order.
        setLayout(new MigLayout("", resourceKeys[20], resourceKeys[23]));

        add(connectionTimeoutLabel);
        add(connectionTimeoutSpinner, resourceKeys[22]);

        add(logoTitleLabel);
        JScrollPane imageScrollPane = new JScrollPane(logoImageLabel);
        // Fixed 150 by 70 viewport; larger logos scroll instead of growing the panel.
        imageScrollPane.setPreferredSize(new Dimension(150, 70));
        add(imageScrollPane);
        add(loadLogoButton, resourceKeys[22]);

        add(redirectionUrlLabel);
        add(redirectionUrlField, resourceKeys[18]);

        add(languagesLabel);
        add(languageCombo, resourceKeys[25]);
        add(editLanguageButton, resourceKeys[25]);
        add(addLanguageButton, resourceKeys[22]);

        add(new JScrollPane(translationTable), resourceKeys[24]);

        add(showButtonsShortcutsCheckBox, resourceKeys[19]);
        add(showLoginInfoCheckBox, resourceKeys[19]);
        add(showAccountLinkCheckBox, resourceKeys[19]);
        add(showTransferTypeCheckBox, resourceKeys[19]);

        add(autoLogoutCheckBox, resourceKeys[21]);
        add(autoLogoutMinutesSpinner);
        add(autoLogoutMinutesLabel);
        add(autoLogoutSecondsSpinner);
        add(autoLogoutSecondsLabel, resourceKeys[22]);
    }

    /**
     * Clones the array before sorting so the configuration's own array order is left alone, though
     * the elements are shared. A DefaultComboBoxModel built from a non-empty array selects its
     * first item, so refreshTranslations then shows that language.
     */
    private void populateLanguages(HttpConfiguration configuration) {
        TaggedProperties[] properties = configuration.getLanguages().clone();
        Arrays.sort(properties, new TaggedProperties.TagComparator());

        DefaultComboBoxModel model = new DefaultComboBoxModel(properties);
        languageCombo.setModel(model);

        refreshTranslations();
        editLanguageButton.setEnabled(languageCombo.getModel().getSize() > 0);

    }

    /**
     * With no selection, as in an empty combo, the table keeps the properties it already had.
     */
    private void refreshTranslations() {
        TaggedProperties properties = (TaggedProperties) languageCombo.getSelectedItem();

        if (properties != null) {
            translationModel.setProperties(properties);
        }
    }

    /**
     * Clears any label text so only the icon shows, and remembers the bytes for
     * buildConfiguration.
     */
    private void setLogoImage(byte[] logo) {
        logoImageLabel.setIcon(new ImageIcon(logo));
        logoImageLabel.setText("");
        this.logo = logo;
    }

    /**
     * Static bridges to private members, for package classes that hold a panel reference.
     */
    static void setLogoImage(ConfigurationEditorPanel panel, byte[] logo) {
        panel.setLogoImage(logo);
    }

    static void populateLanguages(ConfigurationEditorPanel panel, HttpConfiguration configuration) {
        panel.populateLanguages(configuration);
    }

    static HttpConfiguration getDefaultConfiguration(ConfigurationEditorPanel panel) {
        return panel.defaultConfiguration;
    }

    static void refreshTranslationsOf(ConfigurationEditorPanel panel) {
        panel.refreshTranslations();
    }

    /**
     * Resolves a class by name; a ClassNotFoundException is rethrown as an unchecked
     * NoClassDefFoundError with the original as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // first decoding step: single-character strings get an extra XOR
    private static char[] decodeChars(String string) {
        // Works on the copy made by toCharArray, so the literal is untouched; only length-one
        // input is changed here.
        char[] buf = string.toCharArray();
        if (buf.length == 1) {
            int n = 0;
            buf[n] = (char)(buf[n] ^ 98);
        }
        return buf;
    }

    // second decoding step: XOR with a repeating five-value key
    private static String decodeString(char[] buf) {
        // XORs each char in place with the key for its index modulo 5, then interns the result so
        // equal outputs share one String instance.
        int i=0;
        for (int len=buf.length; i<len; ++i) {
            char c = buf[i];
            switch (i % 5) {
                case 0: {
                    c = (char)(c ^ 62);
                    break;
                }
                case 1: {
                    c = (char)(c ^ 51);
                    break;
                }
                case 2: {
                    c = (char)(c ^ 45);
                    break;
                }
                case 3: {
                    c = (char)(c ^ 39);
                    break;
                }
                default: {
                    c = (char)(c ^ 98);
                }
            }
            buf[i] = c;
        }
        return new String(buf).intern();
    }
}
