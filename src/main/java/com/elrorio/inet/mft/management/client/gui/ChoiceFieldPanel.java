/*
 * Edits one property whose field type is a choice. A combo box lists the variants. For optional
 * fields, a check box showing the property label switches the combo box on and off through an
 * EnablingController. getValue, setValue and reset convert between the widgets and a string, with
 * the empty string meaning that an optional value is unset.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public final class ChoiceFieldPanel extends PropertyPanel {

    private final JCheckBox optionalBox;
    private final JComboBox choiceBox;

    /* Public methods */

    public ChoiceFieldPanel(EventContext context, PropertyDescriptor descriptor) {

        super(context, descriptor);

        ChoiceField choiceField = (ChoiceField) descriptor.getFieldType();

        choiceBox = new JComboBox(choiceField.getVariants());

        if (choiceField.isOptional()) {

            // label comes from PropertyPanel. An optional field shows it on the check box instead
            // of as a separate label.
            optionalBox = new JCheckBox(label);

            new EnablingController(optionalBox, choiceBox);

            add(optionalBox, new GBC().setGridX(0).setGridY(0).setWeightX(1.0).setInsets(5, 0, 0, 0).setAnchor(17));
        } else {
            addLabel(labelComponent);
            optionalBox = null;
        }

        add(choiceBox, new GBC().setGridX(0).setGridY(1).setWeightX(1.0).setInsets(5, 0, 0, 0).setAnchor(17));

        // With no variants there is nothing to pick, so both controls are disabled.
        if (choiceBox.getModel().getSize() == 0) {

            choiceBox.setEnabled(false);

            if (optionalBox != null) {
                optionalBox.setEnabled(false);
            }
        }
    }

    public String getValue() {
        // An optional field whose box is unticked yields the empty string. Otherwise the selected
        // variant's text is returned.
        return optionalBox != null && !optionalBox.isSelected() ? "" : choiceBox.getSelectedItem().toString();
    }

    public void setValue(String value) {

        // A valid value is selected and, for optional fields, ticks the box. An invalid or empty
        // value only unticks the box and leaves the combo selection as it was.
        if (StringTools.isValidString(value)) {
            choiceBox.setSelectedItem(value);

            if (optionalBox == null) {
                return;
            }

            optionalBox.setSelected(true);
        } else if (optionalBox != null) {
            optionalBox.setSelected(false);
        }
    }

    public void reset() {

        if (optionalBox != null) {
            optionalBox.setSelected(false);
        }

        // Selects the first variant, or index -1 (no selection) when the list is empty.
        choiceBox.setSelectedIndex(choiceBox.getModel().getSize() == 0 ? -1 : 0);
    }
}
