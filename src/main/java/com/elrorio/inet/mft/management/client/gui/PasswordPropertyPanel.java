/*
 * Edits a password-typed property in a 20-column password field placed under the property label,
 * starting from and resettable to the field type's default value.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.PasswordField;

import java.awt.Insets;

import javax.swing.JPasswordField;

public final class PasswordPropertyPanel
    extends PropertyPanel {

    private static final int COLUMNS = 20;

    private final JPasswordField passwordField = new JPasswordField(COLUMNS);

    public PasswordPropertyPanel(EventContext context, PropertyDescriptor property) {
        super(context, property);
        // Filling the default before the field is added means the panel shows it from the start.
        reset();
        addLabel(labelComponent);
        add(passwordField, new GBC()
            .setGridX(0)
            .setGridY(1)
            .setWeightX(1d)
            .setInsets(new Insets(5, 0, 0, 0))
            .setFill(2));
    }

    public String getValue() {
        // Builds a new String from the field's characters on each call.
        return new String(passwordField.getPassword());
    }

    public void setValue(String value) {
        passwordField.setText(value);
    }

    public void reset() {
        // Assumes the property's field type is a PasswordField; any other type makes this cast
        // throw.
        PasswordField defaultPassword = (PasswordField) property.getFieldType();
        passwordField.setText(defaultPassword.getDefaultValue());
    }
}
