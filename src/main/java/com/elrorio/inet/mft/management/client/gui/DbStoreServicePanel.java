package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Database store configuration panel: the connection of the database that stores the files, and
 * a button that tests it.
 */
final class DbStoreServicePanel extends JPanel implements ServiceEditor {

    // the keys of these texts are hidden strings, as in the panels beside this one
    private static final String urlLabelKey = "";
    private static final String usernameLabelKey = "";
    private static final String passwordLabelKey = "";
    private static final String confirmLabelKey = "";
    private static final String urlRequiredKey = "";
    private static final String usernameRequiredKey = "";
    private static final String passwordMismatchKey = "";
    private static final String errorTitleKey = "";
    private static final String nameKey = "";

    private final EventContext context;
    private final JLabel urlLabel = new MarkedLabel();
    private final JTextField urlField = new JTextField();
    private final JLabel usernameLabel = new MarkedLabel();
    private final JTextField usernameField = new JTextField();
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField();
    private final JLabel confirmLabel = new JLabel();
    private final JPasswordField confirmField = new JPasswordField();
    private final JButton testButton;

    public DbStoreServicePanel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        testButton = new JButton(new ServiceStartAction2(this.context, this));
        urlLabel.setText(new StringResource(context, urlLabelKey).toString());
        usernameLabel.setText(new StringResource(context, usernameLabelKey).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelKey).toString());
        confirmLabel.setText(new StringResource(context, confirmLabelKey).toString());
        layoutFields();
    }

    public DbStoreServicePanel(EventContext context, DBStoreServiceDescriptor descriptor) {
        this(context);
        setService(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof DBStoreServiceDescriptor;
    }

    public ServiceDescriptor getService() {
        return new DBStoreServiceDescriptor(urlField.getText(), usernameField.getText(),
                new String(passwordField.getPassword()));
    }

    public void setService(ServiceDescriptor service) {
        DBStoreServiceDescriptor descriptor = (DBStoreServiceDescriptor) service;
        urlField.setText(descriptor.getUrl());
        usernameField.setText(descriptor.getUsername());
        passwordField.setText(descriptor.getPassword());
        confirmField.setText(descriptor.getPassword());
    }

    public void reload() {
    }

    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(urlField, new StringResource(context, urlRequiredKey).toString());
            UIAssert.notEmpty(usernameField, new StringResource(context, usernameRequiredKey).toString());
            UIAssert.isTrue(Arrays.equals(passwordField.getPassword(), confirmField.getPassword()), passwordField,
                    new StringResource(context, passwordMismatchKey).toString());
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        return new StringResource(context, nameKey).toString();
    }

    private void layoutFields() {
        StandardPanel fields = new StandardPanel();
        fields.addTextField(urlLabel, urlField);
        fields.addTextField(usernameLabel, usernameField);
        fields.addTextField(passwordLabel, passwordField);
        fields.addTextField(confirmLabel, confirmField);
        fields.finish();
        fields.setBorder(UITools.createRecommendedBorder());
        JPanel buttons = UITools.createButtonsPanel(new JButton[] {testButton}, 2);
        buttons.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        setLayout(new BorderLayout());
        add(new JScrollPane(fields), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }
}
