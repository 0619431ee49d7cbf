/*
 * Form panel for editing an LDAP authentication service: host, port, bind user DN with password
 * and confirmation, base DN, filter, hasher class name, SSL flag and an optional account template.
 * setService copies a descriptor into the fields and getService builds a new descriptor from them,
 * with isCorrect validating the input. The constructor registers the panel with the context under
 * a class loaded by name, and reload removes that registration. handleItemEvent fills the template
 * list from AccountTemplatesEvent for this panel's group and reselects the stored descriptor's
 * template.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class LdapAuthenticationPanel extends ContextPanel
        implements ServiceEditor, ItemEventHandler {

    /**
     * Initial spinner value; the spinner accepts 1 to 65535.
     */
    private static final int defaultPort = 389;
    private static final String[] buttonNames;

    /**
     * Only template events whose name equals this id are applied.
     */
    private final String groupId;
    private final JLabel titleLabel;
    private final JTextField hostField;
    private final JLabel portLabel;
    private final PortSpinner portSpinner;
    private final JCheckBox sslCheckBox;
    private final JLabel userDnLabel;
    private final JTextField userDnField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;
    private final JLabel hasherLabel;
    private final JTextField hasherField;
    private final JLabel baseDnLabel;
    private final JTextField baseDnField;
    private final JLabel filterLabel;
    private final JTextArea filterArea;
    private final JCheckBox templateCheckBox;
    private final JComboBox templateComboBox;
    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Last descriptor passed to setService, null until then; kept so the template can be
     * reselected when templates arrive later.
     */
    private LDAPAuthenticationServiceDescriptor descriptor;
    /**
     * Cached lookup shared by the constructor and reload so both use the same Class for bind and
     * unbind.
     */
    static Class boundClass;
    private static final String[] texts = { decode(""),
                                            decode(""),
                                            decode(""), decode(""),
                                            decode(""), decode(""),
                                            decode(""),
                                            decode(""),
                                            decode(""),
                                            decode(""),
                                            decode(""),
                                            decode(""),
                                            decode(""),
                                            decode(""),
                                            decode(""),
                                            decode(""),
                                            decode(""),
                                            decode(""),
                                            decode(""),
                                            decode(""), decode(""),
                                            decode(""),
                                            decode(""),
                                            decode(""),
                                            decode(""),
                                            decode("") };

    static {
        buttonNames = new String[] { decode(""), decode("") };
    }

    /**
     * Builds every component before labeling and laying them out, and registers with the context
     * only at the end; a null groupId is rejected.
     */
    public LdapAuthenticationPanel(EventContext context, String groupId) {
        super(context);
        boolean flagged = LdapAuthenticationHandler.enabled;
        Assert.notNull(groupId);
        this.groupId = groupId;
        titleLabel = new MarkedLabel();
        hostField = new JTextField();
        portLabel = new MarkedLabel();
        portSpinner = new PortSpinner(1L, 65535L, defaultPort);
        sslCheckBox = new JCheckBox();
        userDnLabel = new MarkedLabel();
        userDnField = new JTextField();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        confirmLabel = new JLabel();
        confirmField = new JPasswordField();
        hasherLabel = new JLabel();
        hasherField = new JTextField();
        baseDnLabel = new JLabel();
        baseDnField = new JTextField();
        filterLabel = new MarkedLabel();
        filterArea = new JTextArea(3, 20);
        templateCheckBox = new JCheckBox();
        templateComboBox = new JComboBox();
        okButton = new JButton(new CreateServiceAction(
                this.context,
                this));
        cancelButton = new ContextButton(this.context, buttonNames);
        initLabels();
        initLayout();
        this.context.bind(boundClass == null ?
                (boundClass = loadClass(texts[18])) : boundClass, this);
        if (flagged) {
            int count = Event.num;
            count++;
            Event.num = count;
        }
    }

    /**
     * Delegates to the basic constructor, then fills the fields, so setService sees fully built
     * components.
     */
    public LdapAuthenticationPanel(
            EventContext context,
            String groupId,
            LDAPAuthenticationServiceDescriptor descriptor) {
        this(context, groupId);
        setService(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return (descriptor instanceof LDAPAuthenticationServiceDescriptor);
    }

    /**
     * Each call builds a new descriptor; only the first password field is read, so isCorrect must
     * check the confirmation. The template name is null unless the box is checked and an item is
     * selected, e.g. checked with an empty list gives null.
     */
    public ServiceDescriptor getService() {
        return new LDAPAuthenticationServiceDescriptor(
                hostField.getText(),
                portSpinner.getIntValue(),
                userDnField.getText(),
                new String(passwordField.getPassword()),
                baseDnField.getText(),
                filterArea.getText(),
                (templateCheckBox.isSelected() && templateComboBox.getSelectedItem() != null ? templateComboBox.
                 getSelectedItem().toString() : null),
                hasherField.getText(),
                sslCheckBox.isSelected());
    }

    /**
     * The cast throws ClassCastException for other descriptor types, so accepts should be checked
     * first.
     */
    public void setService(ServiceDescriptor descriptor) {
        this.descriptor = (LDAPAuthenticationServiceDescriptor) descriptor;
        hostField.setText(this.descriptor.getHost());
        portSpinner.setIntValue(this.descriptor.getPort());
        userDnField.setText(this.descriptor.getUserDN());
        passwordField.setText(this.descriptor.getPassword());
        // The password is copied into both fields so an unedited form passes the equality check in
        // isCorrect.
        confirmField.setText(this.descriptor.getPassword());
        String hasherClassName = this.descriptor.getHasherClassName();
        // A null hasher class name is shown as an empty field.
        hasherField.setText((hasherClassName != null) ? hasherClassName : "");
        baseDnField.setText(this.descriptor.getBaseDN());
        filterArea.setText(this.descriptor.getFilter());
        // If templates have not arrived yet, the box is cleared; handleItemEvent reselects once
        // the list is loaded.
        selectTemplate(this.descriptor.getAccountTemplate());
        sslCheckBox.setSelected(this.descriptor.getUseSsl());
    }

    public void reload() {
        context.unbind(boundClass == null ?
                (boundClass = loadClass(texts[18])) : boundClass, this);
    }

    /**
     * Checks run in order host, user DN, password match, filter; the first failure shows a
     * notification, focuses the offending component and returns false. Base DN and hasher are not
     * checked, and two empty passwords count as matching.
     */
    public boolean isCorrect() {
        try {
            UIAssert.<JTextField>notEmpty(
                    hostField,
                    new StringResource(context, texts[25]).toString());
            UIAssert.<JTextField>notEmpty(
                    userDnField,
                    new StringResource(context, texts[21]).toString());
            UIAssert.isTrue(
                    Arrays.equals(
                            passwordField.getPassword(),
                            confirmField.getPassword()),
                    passwordField,
                    new StringResource(context, texts[24]).toString());
            UIAssert.<JTextArea>notEmpty(
                    filterArea,
                    new StringResource(context, texts[23]).toString());
            return true;
        } catch (VerificationException e) {
            new Notification(
                    context,
                    texts[22],
                    e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public void handleItemEvent(AccountTemplatesEvent event) {
        // Events for other groups are ignored.
        if (!groupId.equals(event.getName())) {
            return ;
        }
        // Replacing the model drops any previous selection, so the stored descriptor's template is
        // reselected below.
        templateComboBox.setModel(new DefaultComboBoxModel(
                event.getTemplates()));
        if (descriptor == null) {
            return ;
        }
        selectTemplate(descriptor.getAccountTemplate());
    }

    public String toString() {
        return texts[17];
    }

    private void initLabels() {
        titleLabel.setText(
                new StringResource(context, texts[11]).toString());
        portLabel.setText(
                new StringResource(context, texts[13]).toString());
        sslCheckBox.setText(
                new StringResource(context, texts[12]).toString());
        userDnLabel.setText(
                new StringResource(context, texts[8]).toString());
        passwordLabel.setText(
                new StringResource(context, texts[9]).toString());
        confirmLabel.setText(
                new StringResource(context, texts[14]).toString());
        hasherLabel.setText(
                new StringResource(context, texts[7]).toString());
        baseDnLabel.setText(
                new StringResource(context, texts[10]).toString());
        filterLabel.setText(
                new StringResource(context, texts[15]).toString());
        templateCheckBox.setText(
                new StringResource(context, texts[16]).toString());
    }

    private void initLayout() {
        new EnablingController(templateCheckBox, templateComboBox);
        setLayout(new BorderLayout());
        add(new JScrollPane(createFormPanel()), texts[20]);
        add(createButtonPanel(), texts[19]);
    }

    /**
     * Each label is added just before its field, so the add order defines the form's row order
     * while the constraint strings control placement.
     */
    private JPanel createFormPanel() {
        JPanel panel =
                new JPanel(new MigLayout("",
                                         texts[1],
                                         texts[4]));
        panel.add(titleLabel);
        panel.add(hostField, texts[2]);
        panel.add(portLabel);
        panel.add(portSpinner, texts[5]);
        panel.add(userDnLabel);
        panel.add(userDnField, texts[2]);
        panel.add(passwordLabel);
        panel.add(passwordField, texts[2]);
        panel.add(confirmLabel);
        panel.add(confirmField, texts[2]);
        panel.add(baseDnLabel);
        panel.add(baseDnField, texts[2]);
        panel.add(filterLabel);
        panel.add(new JScrollPane(filterArea), texts[6]);
        panel.add(hasherLabel);
        panel.add(hasherField, texts[2]);
        panel.add(sslCheckBox, texts[3]);
        panel.add(templateCheckBox, texts[0]);
        panel.add(templateComboBox, texts[5]);
        return panel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = UITools.createButtonsPanel(
                new JButton[] { okButton, cancelButton },
                2);
        // A 12-pixel top gap separates the buttons from the form.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonPanel;
    }

    /**
     * Linear search by name; a match checks the box and selects that row. No match, a null name or
     * an empty list unchecks the box. Items must be AccountTemplate or the cast fails.
     */
    private void selectTemplate(String name) {
        boolean flagged = LdapAuthenticationHandler.enabled;
        for (int i = 0, len = templateComboBox.getItemCount(); i < len;
                i += 1) {
            if (((AccountTemplate) templateComboBox.getItemAt(i)).getName().
                    equals(name)) {
                templateCheckBox.setSelected(true);
                templateComboBox.setSelectedIndex(i);
                return ;
            }
            if (flagged) {
                break;
            }
        }
        templateCheckBox.setSelected(false);
    }

    /**
     * Wraps ClassNotFoundException in an unchecked NoClassDefFoundError with the original as
     * cause.
     */
    static Class loadClass(String name) {
        Class loaded;
        try {
            loaded = Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().
                    initCause(e);
        }
        return loaded;
    }

    /** Restores an obfuscated string constant. */
    private static String decode(String s) {
        char[] xor = new char[] { 'q', '\u0019', 'G', 'a', '>' };
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3e;
        }
        for (int j = 0; j < chars.length; j += 1) {
            char c = chars[j];
            chars[j] = (char) (c ^ xor[j % 5]);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
