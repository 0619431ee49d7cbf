/*
 * Edits an integer-typed property with a spinner whose minimum, maximum, step and default come
 * from the property's IntegerField, and exchanges the value as a decimal string. The constructor
 * resets the spinner to the default, then places the label and, below it, the spinner.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.IntegerField;

public final class IntegerFieldEditor extends PropertyPanel {
    private final IntegerSpinner valueSpinner;

    public IntegerFieldEditor(EventContext eventContext,
            PropertyDescriptor property) {
        super(eventContext, property);
        IntegerField fieldType = (IntegerField) this.property.getFieldType();
        this.valueSpinner = new IntegerSpinner(fieldType.getMinValue(),
                fieldType.getMaxValue(), fieldType.getStepValue(),
                fieldType.getDefaultValue());
        this.reset();
        this.addLabel(this.labelComponent);
        // Grid row 1 puts the spinner under the label; weight 1.0 lets it take spare width and the
        // top inset leaves a 5-pixel gap.
        this.add(this.valueSpinner, new GBC().setGridX(0).setGridY(1)
                .setWeightX(1.0D).setInsets(5, 0, 0, 0).setAnchor(17));
    }

    public String getValue() {
        // Returns the spinner value as decimal text, for example 42 becomes "42".
        return Integer.toString(this.valueSpinner.getIntValue());
    }

    public void setValue(String str) {
        // Integer.parseInt throws NumberFormatException for null or non-numeric text, leaving the
        // spinner unchanged.
        this.valueSpinner.setIntValue(Integer.parseInt(str));
    }

    public void reset() {
        IntegerField fieldType = (IntegerField) this.property.getFieldType();
        this.valueSpinner.setIntValue(fieldType.getDefaultValue());
    }
}
