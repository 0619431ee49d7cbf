package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.resources.StringResource;

import java.awt.GridBagConstraints;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * <code>BooleanPropertyEditor</code> is a data entry panel that allows for boolean values to be set.
 * 
 */
public final class BooleanPropertyEditor extends PropertyPanel {
    // field labels
    private static final String trueLabel = decodeString(encodeChars(""));    
    private static final String falseLabel = decodeString(encodeChars(""));
    
    // radio buttons for the two values
    private final JRadioButton trueButton = new JRadioButton(new StringResource(context, trueLabel).toString());
    private final JRadioButton falseButton = new JRadioButton(new StringResource(context, falseLabel).toString());
    
    /**
     * Initializes the <code>BooleanPropertyEditor</code> using the specified <code>EventContext</code> and
     * <code>PropertyDescriptor</code> instances.
     *
     * @param context the <code>EventContext</code> to use.
     * @param property the <code>PropertyDescriptor</code> to use.
     */
    public BooleanPropertyEditor(EventContext context, PropertyDescriptor property) {
        super(context, property);
        int mode = EditorFlags.mode;
        
        // initialize components
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(trueButton);
        buttonGroup.add(falseButton);
        
        // configures components        
        reset();
        
        // adds components to panel
        add(labelComponent, new GBC().setGridX(0).setGridY(0).setGridWidth(2).setAnchor(GridBagConstraints.WEST)
            .setInsets(0, 0, 0, 0).setFill(GridBagConstraints.HORIZONTAL).setWeightX(1D));        

        rowIndex++;
        
        add(trueButton, new GBC().setGridX(0).setGridY(1).setInsets(5, 0, 0, 0).setAnchor(GridBagConstraints.WEST));
        add(falseButton, new GBC().setGridX(1).setGridY(1).setInsets(5, 5, 0, 0).setAnchor(GridBagConstraints.WEST));

        if (mode != 0) {
            int count = Event.handledCount;
            count++;
            Event.handledCount = count;
        }
    }

    /**
     * Returns the value configured inside the editor.
     * 
     * @return the value configured inside the editor.
     */
    public String getValue() {
        return (trueButton.isSelected()) ? Boolean.TRUE.toString() : Boolean.FALSE.toString();
    }
    
    /**
     * Configures the editor's components using the value provided. Any value other than "true" (ignoring case)
     * selects the false button.
     * 
     * @param value the value to set for the editor.
     */
    public void setValue(String value) {
        Boolean state = Boolean.valueOf(value);
        
        trueButton.setSelected(state.booleanValue());
        falseButton.setSelected(!state.booleanValue());
    }
    
    /**
     * Resets the editor's components back to their initial state.
     */
    public void reset() {
        BooleanField field = (BooleanField) property.getFieldType();
        
        trueButton.setSelected(field.getDefaultValue());
        falseButton.setSelected(!field.getDefaultValue());
    }

    /**
     * Enables or disables the <code>PropertyPanel</code> components using the specified state.
     * 
     * @param state the state to enable or disable components to.
     */
    public void setEnabled(boolean state) {
        // controls individual components state
        trueButton.setEnabled(state);
        falseButton.setEnabled(state);
    }
    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 'A';
        return chars;
    }
    
    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= (i % 5 == 0) ? '!' : (i % 5 == 1) ? '4'
                : (i % 5 == 2) ? '[' : (i % 5 == 3) ? '1' : 'A';
        }

        return new String(chars).intern();
    }
}
