/*
 * Edits a multi-line text property in a 6-row, 25-column text area inside a scroll pane, placed
 * below the inherited label. The text starts from the default value of the property's MemoField
 * type, and reset returns to it; getValue and setValue read and write the text directly.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class MemoPropertyPanel
        extends PropertyPanel {

    private static final int DEFAULT_ROWS = 6;
    private static final int DEFAULT_COLUMNS = 25;

    private final JTextArea textArea;

    public MemoPropertyPanel(EventContext context, PropertyDescriptor property) {
        super(context, property);

        textArea = new JTextArea(DEFAULT_ROWS, DEFAULT_COLUMNS);
        // reset has to run after the text area exists because it writes into it; it casts the
        // field type to MemoField, so any other field type fails here with ClassCastException.
        reset();

        addLabel(labelComponent);
        // Puts the scroll pane in row 1 under the label, stretched horizontally, with a 5-pixel
        // gap above.
        add(new JScrollPane(textArea), new GBC().setGridX(0).setGridY(1).setWeightX(1.0).
                setInsets(new Insets(5, 0, 0, 0)).setFill(GridBagConstraints.HORIZONTAL));
    }

    public String getValue() {
        return textArea.getText();
    }

    public void setValue(String value) {
        textArea.setText(value);
    }

    public void reset() {
        MemoField field = (MemoField) property.getFieldType();
        textArea.setText(field.getDefaultValue());
    }
}
