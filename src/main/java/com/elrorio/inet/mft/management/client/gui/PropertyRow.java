/*
 * Holds one label and value-editor pair for a single bean property: the label shows the property
 * name, and the editor is typed from the property. addTo places both on one GridBagPanel line.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.reflection.ObjectProperty;

import javax.swing.JLabel;

final class PropertyRow
{
    private final JLabel label;
    private final ValueEditorPanel valueEditor;
    private final ExpressionPanel owner;


    public PropertyRow(ExpressionPanel owner, ObjectProperty property) {
        this.owner = owner;

        label = new JLabel(property.getName());
        valueEditor = new ValueEditorPanel();
        valueEditor.setValueType(property.getPropertyType());
    }

    public String getLabelText() {
        return label.getText();
    }

    public Object getValue() {
        // Returns whatever the editor holds at call time, not a value captured at construction.
        return valueEditor.getValue();
    }

    public void addTo(GridBagPanel contentPane)
    {
        contentPane.addLine(label, valueEditor);
    }
}
