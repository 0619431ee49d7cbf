/*
 * Edits a WebDAV configuration: a logo image, per-language property sets, three options and a
 * redirection URL. The constructor loads a default configuration, takes the WebDavConfiguration
 * from the given array or falls back to the default, builds the widgets and then calls
 * populateFields to copy the chosen configuration into them. getConfiguration builds a new object
 * from the current widget state, and saveConfiguration keeps that object as the one populateFields
 * restores. Static accessors expose logo setting, language refresh, language loading and the
 * default configuration to other classes.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.WebDavConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.ClassEqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.ImageFileChooser;
import com.elrorio.util.gui.tools.LoadDataAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.serialization.xml.ByteArrayShell;

import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.ComboBoxModel;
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

class WebDavConfigurationPanel
        extends ContextPanel {

    /**
     * Set once in the constructor and checked to be non-null; it is the fallback when no matching
     * configuration is passed in.
     */
    private final WebDavConfiguration defaultConfiguration;
    /**
     * The configuration populateFields copies into the widgets; saveConfiguration replaces it.
     */
    private WebDavConfiguration configuration;

    /**
     * Bytes of the logo shown at the moment, written into each configuration that getConfiguration
     * builds.
     */
    private byte[] logoBytes;
    private final JLabel logoCaptionLabel;
    private final JLabel logoLabel;
    private final JButton logoButton;

    private final JLabel languageLabel;
    private final JComboBox languageCombo;
    private final JButton editLanguageButton;
    private final JButton deleteLanguageButton;

    private final PropertiesTableModel languageTableModel;
    private final JTable languageTable;
    private final JCheckBox appletAllowedBox;
    private final JCheckBox showLoginInfoBox;
    private final JCheckBox showAccountLinkBox;

    private final JLabel redirectionLabel;
    private final JTextField redirectionField;

    public WebDavConfigurationPanel(EventContext context, Configuration[] configurations)
            throws Throwable {
        super(context);
        // Loads the full configuration set and picks the entry for the WebDAV configuration class,
        // which is loaded by name once and cached for findConfiguration.
        defaultConfiguration = (WebDavConfiguration) new ConfigurationLoader(this.context).load().findConfiguration(
                webDavConfigurationClass == null ?
                        (webDavConfigurationClass = loadClass(strings[0])) :
                        webDavConfigurationClass);
        Assert.notNull(defaultConfiguration);
        // This must come after defaultConfiguration is set, because findConfiguration falls back
        // to it.
        configuration = findConfiguration(configurations);

        languageLabel = new JLabel();
        languageCombo = new JComboBox();
        languageCombo.setRenderer(new TaggedPropertiesListCellRenderer(this.context));
        languageCombo.addItemListener(new ItemSelectionListener(this));
        editLanguageButton = new JButton(new AddLocaleAction(this.context, languageCombo));
        // Starts disabled; applyConfiguration enables it once the combo holds at least one
        // language.
        editLanguageButton.setEnabled(false);
        deleteLanguageButton = new JButton(new ApplyAction(this.context, this));

        languageTableModel = new PropertiesTableModel(this.context);
        languageTable = new JTable(languageTableModel);

        logoCaptionLabel = new JLabel();
        logoLabel = new JLabel();
        logoButton = new JButton(createLogoLoadAction());

        appletAllowedBox = new JCheckBox();
        showLoginInfoBox = new JCheckBox();
        showAccountLinkBox = new JCheckBox();

        redirectionLabel = new JLabel();
        redirectionField = new JTextField();

        // populateFields runs last because it writes into every widget created above.
        configureTable();
        setLabelTexts();
        layoutComponents();
        populateFields();
    }

    public WebDavConfiguration getConfiguration() {
        // A fresh object on each call, so the stored configuration is not changed until
        // saveConfiguration assigns it.
        WebDavConfiguration configuration = new WebDavConfiguration();
        configuration.setLogo(new ByteArrayShell(logoBytes));
        // The languages array is sized to the combo model and filled in the model's order, which
        // is the sorted order set by applyConfiguration.
        TaggedProperties[] properties = new TaggedProperties[languageCombo.getModel().getSize()];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = (TaggedProperties) languageCombo.getModel().getElementAt(i);
            if (ClientSettings.eventCount != 0) {
                break;
            }
        }
        configuration.setLanguages(properties);
        configuration.setAppletAllowed(appletAllowedBox.isSelected());
        configuration.setShowLoginInfo(showLoginInfoBox.isSelected());
        configuration.setShowAccountLink(showAccountLinkBox.isSelected());
        configuration.setRedirectionUrl(redirectionField.getText());

        return configuration;
    }

    public void saveConfiguration() {
        // Keeps the current widget state as the baseline that later populateFields calls restore.
        configuration = getConfiguration();
    }

    public void populateFields() {
        setLogo(configuration.getLogoBytes());
        applyConfiguration(configuration);
        appletAllowedBox.setSelected(configuration.getAppletAllowed());
        redirectionField.setText(configuration.getRedirectionUrl());
        showLoginInfoBox.setSelected(configuration.getShowLoginInfo());
        showAccountLinkBox.setSelected(configuration.getShowAccountLink());
    }

    public String toString() {
        return new StringResource(context, strings[19]).toString();
    }

    private WebDavConfiguration findConfiguration(Configuration[] configurations)
            throws Throwable {
        // Scans the given array with a class-equality criterion for the WebDAV configuration
        // class.
        WebDavConfiguration configuration = (WebDavConfiguration) new ObjectFinder(
                new ClassEqualityCriterion(webDavConfigurationClass == null ?
                        (webDavConfigurationClass = loadClass(strings[0])) :
                        webDavConfigurationClass)).
                find((Object[]) configurations);
        // With no match, both fields refer to the same default object.
        if (configuration == null) {
            configuration = defaultConfiguration;
        }
        return configuration;
    }

    private void configureTable() {
        // The table needs at least two columns for the width settings below.
        languageTable.putClientProperty(strings[11], Boolean.TRUE);
        languageTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        languageTable.setIntercellSpacing(new Dimension(0, 0));
        languageTable.getTableHeader().setReorderingAllowed(false);

        languageTable.getColumnModel().getColumn(0).setMinWidth(5);
        languageTable.getColumnModel().getColumn(0).setPreferredWidth(5);
        languageTable.getColumnModel().getColumn(1).setMinWidth(5);
        languageTable.getColumnModel().getColumn(1).setPreferredWidth(15);
    }

    private LoadDataAction createLogoLoadAction() {
        // The holder receives this panel, and the action combines it with an image file chooser
        // and a notification built from resource keys.
        FileDataHolder holder = new FileDataHolder(this);
        Notification notification = new Notification(context, strings[2], strings[1], 0);
        return new LoadDataAction(context, strings[3],
                holder, createFileChooser(), notification);
    }

    private JFileChooser createFileChooser() {
        return new ImageFileChooser(new StringResource(context, strings[10]).toString());
    }

    private void setLabelTexts() {
        languageLabel.setText(new StringResource(context, strings[5]).toString());
        logoCaptionLabel.setText(new StringResource(context, strings[6]).toString());
        appletAllowedBox.setText(new StringResource(context, strings[8]).toString());
        showLoginInfoBox.setText(new StringResource(context, strings[9]).toString());
        showAccountLinkBox.setText(new StringResource(context, strings[7]).toString());
        redirectionLabel.setText(new StringResource(context, strings[4]).toString());
    }

    private void layoutComponents() {
        // MigLayout column and row constraints come from the string table; the component
        // constraints below decide where each component goes and how the lines wrap.
        setLayout(new MigLayout("", strings[14], strings[18]));

        add(logoCaptionLabel);
        JScrollPane scrollPane = new JScrollPane(logoLabel);

        // A fixed preferred size of 150 by 70 means a large logo scrolls instead of growing the
        // layout.
        scrollPane.setPreferredSize(new Dimension(150, 70));
        add(scrollPane);
        add(logoButton, strings[17]);
        add(redirectionLabel);
        add(redirectionField, strings[15]);
        add(languageLabel);
        add(languageCombo, strings[12]);
        add(editLanguageButton, strings[12]);
        add(deleteLanguageButton, strings[17]);
        add(new JScrollPane(languageTable), strings[13]);
        add(appletAllowedBox, strings[16]);
        add(showLoginInfoBox, strings[16]);
        add(showAccountLinkBox, strings[16]);
    }

    private void applyConfiguration(WebDavConfiguration c) {
        // The array is cloned before sorting, so ordering by tag leaves the configuration's own
        // array unchanged.
        TaggedProperties[] properties = c.getLanguages().clone();
        Arrays.sort(properties, new TaggedProperties.TagComparator());
        // DefaultComboBoxModel selects its first element when the array is non-empty; with three
        // languages, the first by tag is selected, the table shows it, and the edit button is
        // enabled.
        ComboBoxModel model = new DefaultComboBoxModel(properties);
        languageCombo.setModel(model);

        refreshSelectedLanguage();

        editLanguageButton.setEnabled(languageCombo.getModel().getSize() > 0);
    }

    private void refreshSelectedLanguage() {
        // The selected item is null when the combo is empty; the table then keeps whatever
        // properties it showed before.
        TaggedProperties properties = (TaggedProperties) languageCombo.getSelectedItem();
        if (properties != null) {
            languageTableModel.setProperties(properties);
        }
    }

    private void setLogo(byte[] logoBytes) {
        logoLabel.setIcon(new ImageIcon(logoBytes));
        // Clears any label text so only the image shows.
        logoLabel.setText("");
        this.logoBytes = logoBytes;
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError, with the lookup failure as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Static accessors let other package classes set the logo, refresh or reload languages, and
     * read the default configuration.
     */
    static void setLogo(WebDavConfigurationPanel arg, byte[] logoBytes) {
        arg.setLogo(logoBytes);
    }

    static void refreshSelectedLanguage(WebDavConfigurationPanel arg) {
        arg.refreshSelectedLanguage();
    }

    static WebDavConfiguration getDefaultConfiguration(WebDavConfigurationPanel arg) {
        return arg.defaultConfiguration;
    }

    static void applyConfiguration(WebDavConfigurationPanel arg, WebDavConfiguration arg2) {
        arg.applyConfiguration(arg2);
    }

    // Embedded strings are stored XOR-scrambled and restored on class load.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x20;
        }
        return chars;
    }

    /**
     * The key repeats every five characters; for example, index 12 gives 12 % 5 = 2 and uses the
     * third key. Results are interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static Class webDavConfigurationClass;
    /**
     * Twenty entries filled when the class loads: a class name, resource keys and layout
     * constraints, read by fixed index.
     */
    private static final String[] strings;

    static {
        strings = new String[]{
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars("")),
                decode(toChars(""))
        };
    }
}
