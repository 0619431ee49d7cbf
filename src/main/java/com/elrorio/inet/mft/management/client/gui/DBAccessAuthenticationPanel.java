/*
 * Edits a database-access authentication service with a URL field and a check box that goes with a
 * combo of account templates. getService builds a descriptor from these fields and setService
 * fills them from one. Template lists arrive later through handleItemEvent, which reselects the
 * stored descriptor's template once the combo has items. The constructor binds the panel to the
 * event context under a class loaded by name, and reload unbinds it. isCorrect rejects an empty
 * URL and shows a notification.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class DBAccessAuthenticationPanel extends ContextPanel implements ServiceEditor, ItemEventHandler {

    private final String serviceId;
    private final JLabel label;
    private final JTextField urlField;
    private final JCheckBox authCheckBox;
    private final JComboBox templateCombo;
    private final JButton button;
    private DBAccessAuthenticationServiceDescriptor descriptor;
    /**
     * Filled from strings[0] on the first bind or unbind and reused after that; one static value
     * serves every instance.
     */
    static Class contextClass;
    /**
     * Built once when the class loads, through decodeChars then decodeString. The entries serve as
     * resource keys, layout constraints, BorderLayout positions and the class name passed to
     * loadClass.
     */
    private static final String[] strings = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    };

    public DBAccessAuthenticationPanel(EventContext context, java.lang.String serviceId) {
        super(context);
        Assert.notNull(serviceId);
        this.serviceId = serviceId;

        label = new MarkedLabel();
        urlField = new JTextField();
        authCheckBox = new JCheckBox();
        templateCombo = new JComboBox();
        button = new JButton(new CreateServiceAction(this.context, this));

        initTexts();
        layoutComponents();
        // Binding comes last, so item events only arrive once the combo and the check box exist.
        this.context.bind(contextClass == null ? (contextClass = loadClass(strings[0])) : contextClass, this);
    }

    public DBAccessAuthenticationPanel(EventContext context, java.lang.String serviceId, DBAccessAuthenticationServiceDescriptor descriptor) {
        this(context, serviceId);
        // If templates have not arrived yet the combo is empty, so the check box is cleared;
        // handleItemEvent tries the selection again when the list comes.
        setService(descriptor);
    }

    public boolean accepts(ServiceDescriptor service) {
        return service instanceof DBAccessAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor getService() {
        return new DBAccessAuthenticationServiceDescriptor(
                urlField.getText(), authCheckBox.isSelected() && templateCombo.getSelectedItem() != null ? templateCombo.getSelectedItem().toString() : null);
    }

    public void setService(ServiceDescriptor service) {
        // Any other descriptor type throws ClassCastException here, and a null service throws
        // NullPointerException at getUrl; accepts reports which type this cast allows.
        this.descriptor = (DBAccessAuthenticationServiceDescriptor) service;

        urlField.setText(this.descriptor.getUrl());
        selectTemplate(this.descriptor.getAccountTemplate());
    }

    public void reload() {
        // Only removes this panel's binding, after which item events no longer reach
        // handleItemEvent.
        context.unbind(contextClass == null ? (contextClass = loadClass(strings[0])) : contextClass, this);
    }

    public boolean isCorrect() {
        try {
            // On an empty URL, UIAssert throws a VerificationException that carries the message
            // and the component that failed.
            UIAssert.notEmpty(urlField, new StringResource(context, strings[12]).toString());
            return true;
        }
        catch (VerificationException e) {
            new Notification(context, strings[11], e.getMessage()).show();
            // Focus moves to the component named by the exception, so the user lands on the field
            // to correct.
            e.getComponent().requestFocus();
            return false;
        }
    }

    public void handleItemEvent(AccountTemplatesEvent event) {
        // Events for other services are ignored, matched by the service id given at construction.
        if (!serviceId.equals(event.getName())) return;
        // A new model drops the earlier selection, so the stored descriptor's template is applied
        // again below.
        templateCombo.setModel(new DefaultComboBoxModel(event.getTemplates()));
        if (descriptor != null) {
            selectTemplate(descriptor.getAccountTemplate());
        }
    }

    public java.lang.String toString() {
        return strings[8];
    }

    private void initTexts() {
        label.setText(new StringResource(context, strings[2]).toString());
        authCheckBox.setText(new StringResource(context, strings[1]).toString());
    }

    private void layoutComponents() {
        // Created only for its effect on these two components; the instance is not kept.
        new EnablingController(authCheckBox, templateCombo);

        setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(createFieldsPanel());
        add(scrollPane, strings[10]);
        add(createButtonPanel(), strings[9]);
    }

    private JPanel createFieldsPanel() {
        JPanel fieldsPanel = new JPanel(new MigLayout("", strings[5], strings[3]));
        fieldsPanel.add(label);
        fieldsPanel.add(urlField, strings[4]);
        fieldsPanel.add(authCheckBox, strings[6]);
        fieldsPanel.add(templateCombo, strings[7]);
        return fieldsPanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonsPanel = UITools.createButtonsPanel(new JButton[]{button}, 2);
        // A 12-pixel top gap separates the fields from the button row.
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return buttonsPanel;
    }

    /**
     * Every combo item must be an AccountTemplate or the cast throws. A name match ticks the box
     * and selects that index. No match, or a null name, clears the box and leaves the combo's
     * selection unchanged. When LdapAuthenticationHandler.enabled is true, only the first item is
     * checked. With items A and B and name "B", index 1 is selected when the flag is off; when it
     * is on, the loop stops after A and the box is cleared.
     */
    private void selectTemplate(java.lang.String accountTemplate) {
        boolean stopAfterFirst = LdapAuthenticationHandler.enabled;
        for (int i = 0, l = templateCombo.getItemCount(); i < l; i++) {
            AccountTemplate template = (AccountTemplate) templateCombo.getItemAt(i);
            if (template.getName().equals(accountTemplate)) {
                authCheckBox.setSelected(true);
                templateCombo.setSelectedIndex(i);
                return;
            }
            if (stopAfterFirst) break;
        }
        authCheckBox.setSelected(false);
    }

    /**
     * A missing class becomes NoClassDefFoundError with the original exception as its cause. Every
     * throwable then goes through rethrow, so it leaves unchecked.
     */
    static Class loadClass(java.lang.String name) {
        try {
            try {
                return Class.forName(name);
            }
            catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // First decoding step for obfuscated string constants.
    private static char[] decodeChars(java.lang.String value) {
        char[] c = value.toCharArray();
        // A one-character value is XORed here and then again with the index-0 key in decodeString.
        if (c.length == 1) c[0] = (char) (c[0] ^ 32);
        return c;
    }

    private static java.lang.String decodeString(char[] value) {
        // Each character is XORed with a key picked by its index mod 5, so the key pattern repeats
        // every five characters. Interning makes equal results share one instance.
        for (int i = 0, l = value.length; i < l; i++) {
            value[i] = (char) (value[i] ^
                    (i % 5 == 0 ? 124 :
                            (i % 5 == 1 ? 71 :
                                    (i % 5 == 2 ? 21 :
                                            (i % 5 == 3 ? 97 : 32)))));
        }
        return new java.lang.String(value).intern();
    }

    // Rethrows a throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T has no effect at run time, so the same throwable is thrown unchanged. The
        // return type only lets callers write "throw rethrow(...)"; nothing is ever returned.
        throw (T) thrown;
    }
}
