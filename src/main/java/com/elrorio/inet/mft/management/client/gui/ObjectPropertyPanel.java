/*
 * Offers a combo box of ObjectProperty values for its owning ExpressionEditorPanel. Replacing the
 * property list or selecting a property by variable name both end by asking the owner to update
 * its editors, so those editors follow the combo.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.VariableExpression;

import java.awt.FlowLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

class ObjectPropertyPanel extends JPanel {
    private final JComboBox propertyCombo = new JComboBox();
    private final ExpressionEditorPanel editorPanel;

    public ObjectPropertyPanel( ExpressionEditorPanel expressionEditorPanel) {
        super(new FlowLayout(FlowLayout.LEFT));
        editorPanel = expressionEditorPanel;
        this.propertyCombo.addItemListener(new ItemChangeListener(this));
        add(this.propertyCombo);
        setVisible(true);
    }

    /**
     * A DefaultComboBoxModel built from a non-empty array selects its first element, so a property
     * is already selected when the editors are refreshed.
     */
    public void setProperties(ObjectProperty[] objectPropertyArr) {
        this.propertyCombo.setModel(new DefaultComboBoxModel(objectPropertyArr));
        ExpressionEditorPanel.updateEditorsOf(editorPanel);
    }

    public ObjectProperty getSelectedProperty() {
        // Returns null when the combo has no selection, for example after an empty array was set.
        return (ObjectProperty) this.propertyCombo.getSelectedItem();
    }

    public void setSelectedVariable(VariableExpression variableExpression) {
        // The property is looked up by the variable's name through the owner. A null expression
        // throws a NullPointerException here.
        this.propertyCombo.setSelectedItem(ExpressionEditorPanel.findPropertyOf(editorPanel, variableExpression.getVariableName()));
        ExpressionEditorPanel.updateEditorsOf(editorPanel);
    }

    public void setEnabled(boolean enabled) {
        // JPanel.setEnabled does not reach child components, so the combo is enabled or disabled
        // explicitly.
        this.propertyCombo.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    static ExpressionEditorPanel getOwner( ObjectPropertyPanel propertyPanel ) {
        return propertyPanel.editorPanel;
    }
}
