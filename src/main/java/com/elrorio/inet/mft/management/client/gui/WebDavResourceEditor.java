package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.DisablingController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class WebDavResourceEditor extends ContextPanel implements ResourceDescriptorHolder {
    // constants
    private static final int defaultPort = 80;

    // components
    private final JLabel titleLabel = new MarkedLabel();

    private final JTextField nameField = new JTextField(20);

    private final JLabel hostLabel;

    private final JTextField hostField;
    
    private final JLabel portLabel;
    
    private final PortSpinner portSpinner;

    private final JLabel pathLabel;

    private final JTextField pathField;
    
    private final JLabel domainLabel;
    
    private final JTextField domainField;
    
    // credential components
    private final JLabel usernameLabel;
    
    private final JTextField usernameField;
    
    private final JLabel passwordLabel;

    private final JPasswordField passwordField;
    
    private final JCheckBox sslCheckBox;

    private final JCheckBox credentialsCheckBox;

    // action components
    private final JButton actionButton;

    // logging components
    private final JCheckBox logCheckBox;

    private final JTextField logDirectoryField;

    private final JButton logBrowseButton;

    private static final String[] strings = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))
    };
    
    /**
     * Creates a <code>WebDavResourceEditor</code> using the specified
     * <code>EventContext</code>.
     * 
     * @param context the <code>EventContext</code> to use.
     * @param editable whether the name field is editable.
     */
    public WebDavResourceEditor(EventContext context, boolean editable) {
        super(context);

        // initialize components
        nameField.setEditable(editable);

        hostLabel = new MarkedLabel();
        hostField = new JTextField(20);

        portLabel = new JLabel();
        portSpinner = new PortSpinner(1L, 65535L, defaultPort);

        pathLabel = new JLabel();
        pathField = new JTextField(20);

        domainLabel = new JLabel();
        domainField = new JTextField(20);

        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(20);

        passwordLabel = new JLabel();
        passwordField = new JPasswordField(20);
        
        sslCheckBox = new JCheckBox();
        sslCheckBox.setSelected(false);
        
        credentialsCheckBox = new JCheckBox();
        credentialsCheckBox.setSelected(false);
        
        actionButton = new JButton(new TestWebDavConnectionAction(this.context, this));

        logCheckBox = new JCheckBox();
        logDirectoryField = new JTextField(10);
        logBrowseButton = new JButton(new FileChooserAction(
            new StringResource(this.context, strings[16]).toString(),
            new StringResource(this.context, strings[17]).toString().charAt(0),
            createFileChooser(), logDirectoryField));
        
        // localize and register components
        localizeLabels();
        bindListeners();

        // initialize components layout
        layoutComponents();
    }

    /**
     * Creates a <code>WebDavResourceEditor</code> configured using the
     * specified <code>WebDavResourceDescriptor</code> and
     * <code>EventContext</code>.
     * 
     * @param context the <code>EventContext</code> to use.
     * @param webDavResourceDescriptor the
     *            <code>WebDavResourceDescriptor</code> to configure the
     *            resource editor using.
     */
    public WebDavResourceEditor(EventContext context,
                                WebDavResourceDescriptor webDavResourceDescriptor) {
        this(context, false);
        setResource(webDavResourceDescriptor);
    }

    /**
     * Returns whether or not the specified <code>ResourceDescriptor</code>
     * instance is accepted by the resource editor.
     * 
     * @param descriptor the <code>ResourceDescriptor</code> to test.
     * 
     * @return whether or not the specified <code>ResourceDescriptor</code>
     *         instance is accepted by the resource editor.
     */
    public boolean accepts(ResourceDescriptor descriptor) {
        return descriptor instanceof WebDavResourceDescriptor;
    }

    /**
     * Returns the <code>ResourceDescriptor</code> configured inside the
     * resource editor.
     * 
     * @return the <code>ResourceDescriptor</code> configured inside the
     *         resource editor.
     */
    public ResourceDescriptor getResource() {
        return new WebDavResourceDescriptor(nameField.getText(),
            hostField.getText(), portSpinner.getIntValue(), getPath(),
            domainField.getText(),
            credentialsCheckBox.isSelected() ? null : usernameField.getText(),
            credentialsCheckBox.isSelected() ? null : new String(passwordField.getPassword()),
            sslCheckBox.isSelected(),
            credentialsCheckBox.isSelected(),
            logCheckBox.isSelected() ? logDirectoryField.getText() : null);
    }

    /**
     * Configures the resource editor components using the specified
     * <code>ResourceDescriptor</code>.
     * 
     * @param descriptor the <code>ResourceDescriptor</code> to configure the
     *            resource editor using.
     * 
     * @throws NullPointerException if the specified
     *             <code>ResourceDescriptor</code> is <code>null</code>.
     */
    public void setResource(ResourceDescriptor descriptor) {
        WebDavResourceDescriptor webDavResourceDescriptor = (WebDavResourceDescriptor) descriptor;

        nameField.setText(webDavResourceDescriptor.getName());
        hostField.setText(webDavResourceDescriptor.getHost());
        portSpinner.setIntValue(webDavResourceDescriptor.getPort());
        pathField.setText(webDavResourceDescriptor.getPath());
        domainField.setText(webDavResourceDescriptor.getDomain());
        if (!webDavResourceDescriptor.getUsingCredentials()) {
            usernameField.setText(webDavResourceDescriptor.getUsername());
            passwordField.setText(webDavResourceDescriptor.getPassword());
            credentialsCheckBox.setSelected(false);
            usernameField.setEnabled(true);
            passwordField.setEnabled(true);
            if (BindingBase.flowCounter != 0) {
                credentialsCheckBox.setSelected(true);
            }
        } else {
            credentialsCheckBox.setSelected(true);
        }
        sslCheckBox.setSelected(webDavResourceDescriptor.getUseSsl());

        String logDirectory = webDavResourceDescriptor.getLogDirectory();

        logCheckBox.setSelected(StringTools.isValidString(logDirectory));
        logDirectoryField.setText(logDirectory);

        revalidate();
    }

    /**
     * Returns whether or not the resource editor configured values are
     * correct. A appropriate <code>Notification</code> will be displayed if
     * the configuration is found not to be valid.
     * 
     * @return whether or not the resource editor configured values are
     *         correct.
     */
    public boolean isCorrect() {
        try {
            // ensure name is supplied
            UIAssert.notEmpty(nameField, strings[13]);

            // ensure host is supplied
            UIAssert.notEmpty(hostField, strings[11]);

            if (!credentialsCheckBox.isSelected()) 
            {
                UIAssert.notEmpty(usernameField, strings[10]);
            }
            
            // ensure log directory is supplied
            if (logCheckBox.isSelected()) {
                UIAssert.notEmpty(logDirectoryField, strings[14]);
            }

            return true;
        } catch (VerificationException verificationException) {
            // an input that is found to be necessary was not entered by the
            // user, notify and request focus for the field
            new Notification(context, strings[12], verificationException.getMessage()).show();
            verificationException.getComponent().requestFocus();

            return false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return strings[7];
    }

    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, strings[15]).toString());
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        return fileChooser;
    }

    private void localizeLabels() {
        titleLabel.setText(new StringResource(context, strings[27]).toString());
        hostLabel.setText(new StringResource(context, strings[24]).toString());
        portLabel.setText(new StringResource(context, strings[21]).toString());
        pathLabel.setText(new StringResource(context, strings[20]).toString());
        domainLabel.setText(new StringResource(context, strings[22]).toString());
        usernameLabel.setText(new StringResource(context, strings[18]).toString());
        passwordLabel.setText(new StringResource(context, strings[26]).toString());
        sslCheckBox.setText(new StringResource(context, strings[19]).toString());
        credentialsCheckBox.setText(new StringResource(context, strings[25]).toString());
        logCheckBox.setText(new StringResource(context, strings[23]).toString());
    }

    // registers all necessary trigger actions
    private void bindListeners() {
        // triggers responsible that username and password are disabled when credentialsCheckBox is selected
        credentialsCheckBox.addChangeListener(new DisablingController(credentialsCheckBox, new JComponent[] {
            usernameField, passwordField }));

        // triggers responsible for enabling the log directory and it's browse button when logCheckBox
        // is selected
        new EnablingController(logCheckBox, logDirectoryField,
            logBrowseButton);
    }

    // creates and positions resource editor components
    private void layoutComponents() {
        setLayout(new BorderLayout());

        // top panel
        add(new JScrollPane(createFormPanel()), strings[9]);

        // bottom panel
        add(createButtonPanel(), strings[8]);
    }

    // creates and positions resource editor components
    private JPanel createFormPanel() {
        JPanel panel = new JPanel(new MigLayout("", strings[4], strings[1]));

        // Name components
        panel.add(titleLabel);
        panel.add(nameField, strings[5]);

        // host components
        panel.add(hostLabel);
        panel.add(hostField, strings[5]);

        // port components
        panel.add(portLabel);
        panel.add(portSpinner, strings[6]);

        // remote path components
        panel.add(pathLabel);
        panel.add(pathField, strings[5]);

        // domain components
        panel.add(domainLabel);
        panel.add(domainField, strings[5]);

        // username components
        panel.add(usernameLabel);
        panel.add(usernameField, strings[5]);

        // password components
        panel.add(passwordLabel);
        panel.add(passwordField, strings[5]);

        // logging components
        panel.add(logCheckBox);
        panel.add(logDirectoryField, strings[3]);
        panel.add(logBrowseButton, strings[6]);
        
        // miscellaneous components
        panel.add(sslCheckBox, strings[0]);
        panel.add(credentialsCheckBox, strings[2]);
        return panel;
    }

    // creates and positions resource editor buttons
    private JPanel createButtonPanel() {
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[] {
            actionButton }, FlowLayout.RIGHT);
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));

        return buttonsPanel;
    }

    private String getPath() {
        int count = BindingBase.flowCounter;
        String path = pathField.getText();

        while (path.startsWith("")) {
            path = path.substring(1, path.length());
            
            if (count != 0)
            {
                break;
            }
        }

        return path;
    }
    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 'N';
        return chars;
    }
    
    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= (i % 5 == 0) ? 'P' : (i % 5 == 1) ? 'w'
                : (i % 5 == 2) ? 25 : (i % 5 == 3) ? 'E' : 'N';
        }

        return new String(chars).intern();
    }
}
