/*
 * Edits a string property: a label and below it a 20-column text field that stretches
 * horizontally. The field starts at the string field's default value, reset restores that default,
 * and getValue and setValue read and write the text directly.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JTextField;

public final class StringFieldPanel extends PropertyPanel {

    private final static int COLUMNS = 20;
    private final JTextField textField = new JTextField(COLUMNS);

    public StringFieldPanel(EventContext context, PropertyDescriptor property) {
        super(context, property);
        // reset casts the property's field type to StringField, so the property must describe a
        // string field or construction fails.
        reset();
        addLabel(labelComponent);
        // Placed at column 0, row 1, filling the width and taking all extra horizontal space, with
        // a 5-pixel top inset.
        add(textField,
            new GBC()
                    .setGridX(0)
                    .setGridY(1)
                    .setWeightX(1.0)
                    .setInsets(new Insets(5, 0, 0, 0))
                    .
                            setFill(GridBagConstraints.HORIZONTAL));
    }

    public String getValue() {
        return textField.getText();
    }

    public void setValue(String value) {
        textField.setText(value);
    }

    public void reset() {
        StringField field = (StringField) property.getFieldType();
        textField.setText(field.getDefaultValue());
    }

}
