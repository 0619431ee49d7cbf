/*
 * Edits a custom authentication service through a class name field and an optional account
 * template, picked from a combo box that goes with a check box. The constructor builds the
 * widgets, lays them out and binds the panel to the event context, so handleItemEvent receives
 * template lists; only events carrying this panel's name refill the combo. setService fills the
 * fields and keeps the descriptor, so a later template list can select its template again.
 * getService builds a new descriptor from what is on screen, isCorrect validates before use, and
 * reload removes the constructor's binding.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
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

class CustomAuthenticationPanel extends ContextPanel implements ServiceEditor, ItemEventHandler {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final String         name;
    private final JLabel         label;
    private final JTextField     classNameField;
    private final JCheckBox      templateCheckBox;
    private final JComboBox      templateCombo;
    private final JButton        button;

    /**
     * Last descriptor passed to setService; while it is null, a new template list is shown without
     * selecting anything.
     */
    private CustomAuthenticationServiceDescriptor current;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public CustomAuthenticationPanel(EventContext eventContext, String name) {
        super(eventContext);

        // The name must not be null, because handleItemEvent calls name.equals and applies only
        // the events whose name matches it.
        Assert.notNull(name);
        this.name = name;

        label = new MarkedLabel();
        classNameField = new JTextField();
        templateCheckBox = new JCheckBox();
        templateCombo = new JComboBox();
        button = new JButton(new CreateServiceAction(context, this));
        setLabelTexts();
        initLayout();
        
        // Binding is the last step, after every widget that handleItemEvent touches exists; the
        // class key is resolved on first use and cached in the static boundClass for all
        // instances.
        context.bind(boundClass == null ? (boundClass = loadClass(strings[4])) : boundClass, this);
    }

    public CustomAuthenticationPanel(EventContext eventContext, String name,
                                     CustomAuthenticationServiceDescriptor descriptor) {
        this(eventContext, name);
        // Runs after this(...) so the widgets exist; the descriptor must be a
        // CustomAuthenticationServiceDescriptor or the cast in setService throws.
        setService(descriptor);
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof CustomAuthenticationServiceDescriptor;
    }

    public ServiceDescriptor getService() {
        // A template name is passed only when the box is ticked and the combo has a selection,
        // otherwise null; the selected item's toString supplies the name.
        return new CustomAuthenticationServiceDescriptor(classNameField.getText(),
            templateCheckBox.isSelected() && templateCombo.getSelectedItem() != null ? templateCombo.getSelectedItem().toString() : null);
    }

    public void setService(ServiceDescriptor descriptor) {
        // A descriptor of another type makes this cast throw, so accepts() is the check to call
        // first; a null descriptor fails on the next line.
        current = (CustomAuthenticationServiceDescriptor) descriptor;
        classNameField.setText(current.getAuthenticationClassName());
        selectTemplate(current.getAccountTemplate());
    }

    public void reload() {
        // Unbinds under the same cached class key that the constructor bound, ending that
        // registration.
        context.unbind(boundClass == null ? (boundClass = loadClass(strings[4])) : boundClass, this);
    }

    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(classNameField, new StringResource(context, strings[5]).toString());
            return true;
        } catch (VerificationException e) {
            // When the class name field is empty, the user is notified, focus moves to the
            // offending component and false tells the caller not to go on.
            new Notification(context, strings[6], e.getMessage())
                .show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public void handleItemEvent(AccountTemplatesEvent e) {
        if (!name.equals(e.getName())) {
            return;
        }

        // The new model replaces the old list and its selection, so the stored descriptor's
        // template is selected again below.
        templateCombo.setModel(new DefaultComboBoxModel(e.getTemplates()));
        if (current != null) {
            selectTemplate(current.getAccountTemplate());
        }        
    }

    public String toString() {
        return strings[12];
    }

    //~ Private methods ------------------------------------------------------------------------------------------------

    private void setLabelTexts() {
        label.setText(new StringResource(context, strings[1]).toString());
        templateCheckBox.setText(new StringResource(context, strings[0]).toString());
    }

    private void initLayout() {
        new EnablingController(templateCheckBox, templateCombo);
        setLayout(new BorderLayout());
        add(new JScrollPane(createFieldPanel()), strings[3]);
        add(createButtonsPanel(), strings[2]);
    }

    private JPanel createFieldPanel() {
        JPanel panel = new JPanel(new MigLayout("", strings[11], strings[9]));
        panel.add(label);
        panel.add(classNameField, strings[8]);
        panel.add(templateCheckBox, strings[10]);
        panel.add(templateCombo, strings[7]);
        return panel;
    }

    private JPanel createButtonsPanel() {
        JPanel panel = UITools.createButtonsPanel(new JButton[] { button}, 2);
        // A 12-pixel top gap separates the button row from the field panel above it.
        panel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return panel;
    }

    /**
     * Linear search by AccountTemplate name, so every combo item must be an AccountTemplate or the
     * cast throws. With items [a, b] and name b, index 1 is selected and the box ticked; with a
     * name not in the list, or null, the box is unticked and the combo selection stays as it was.
     */
    private void selectTemplate(String name) {
        for (int i = 0, count = templateCombo.getItemCount(); i < count; i++) {
            if (((AccountTemplate) templateCombo.getItemAt(i)).getName().equals(name)) {
                templateCheckBox.setSelected(true);
                templateCombo.setSelectedIndex(i);
                return;
            }
        }
        templateCheckBox.setSelected(false);
    }

    static Class boundClass;
    
    /**
     * Resolves a class by its full name; a missing class is rethrown as NoClassDefFoundError with
     * the original exception as its cause.
     */
    static Class loadClass(String fullName) {
        try {
            return Class.forName(fullName);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
    }    
    
    private final static String strings[];
    
    static {
        String temp[] = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
        };
        strings = temp;
    }
    
    /**
     * Changes only single-character input, by XOR with a fixed char; longer input passes through
     * to decodeString unchanged.
     */
    private static char[] toXorChars(String from) {
        char[] result = from.toCharArray();
        if (result.length == 1) {
            result[0] ^= '\u001C';
        }
        return result;
    }
    
    /**
     * XORs each char with a five-entry key, cycling so that positions 0 and 5 share a key char,
     * then interns the result so equal strings share one instance.
     */
    private static String decodeString(char[] encoded) {
        char[] key = {'!', 'T', '\\', 'z', '\u001C'};
        
        for (int i = 0; i < encoded.length; i++) {
            encoded[i] = (char) (encoded[i] ^ key[i % key.length]);
        }
        return new String(encoded).intern();        
    }
}
