/*
 * Edits a constant value for a workflow expression, showing the input that fits the chosen value
 * type. Boolean gets true/false radio buttons, byte, short, int and long get a numeric spinner,
 * and one class looked up by name gets a text field. The panel starts hidden, and setValueType
 * must be called first to fill it with the right input and show it. getValue wraps the current
 * input in a ConstantExpression. setValue loads one back, choosing the input by the runtime class
 * of the stored value.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.workflow.ConstantExpression;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public final class ConstantValuePanel extends JPanel {

    /**
     * messages[0] names the class that gets the text field; messages[1] is the message of the
     * exception thrown for unsupported types.
     */
    private static final String[] messages =
            {
                    decode(prepare("")),
                    decode(prepare(""))
            };
    private final JRadioButton trueButton;
    private final JRadioButton falseButton;
    private final IntegerSpinner integerSpinner;
    private final JTextField textField;
    /**
     * Width of the integer spinner, in columns.
     */
    private static final int COLUMNS = 5;

    /**
     * Width of the text field, in columns.
     */
    private static final int FIELD_COLUMNS = 15;
    /**
     * Stays null until setValueType runs; getValue compares it to decide which input to read.
     */
    private Class valueType;

    public ConstantValuePanel() {
        super(new FlowLayout(FlowLayout.LEFT));

        trueButton = new JRadioButton(Boolean.TRUE.toString());
        falseButton = new JRadioButton(Boolean.FALSE.toString());
        ButtonGroup group = new ButtonGroup();
        group.add(trueButton);
        group.add(falseButton);
        // In a ButtonGroup, preselecting true means exactly one of the two buttons is always
        // selected.
        trueButton.setSelected(true);

        // The range is the full long range for every integer type, and the spinner starts at 0.
        integerSpinner = new IntegerSpinner(Long.MIN_VALUE, Long.MAX_VALUE);
        integerSpinner.setIntValue(0);
        integerSpinner.setColumns(COLUMNS);

        textField = new JTextField(FIELD_COLUMNS);

        setVisible(false);
    }

    public void setValueType(Class valueType) {
        Assert.notNull(valueType);

        this.valueType = valueType;

        // The old input is removed before the new one is added, so switching types leaves a single
        // input. The revalidate and repaint calls then refresh the layout.
        removeAll();
        if (this.valueType == boolean.class) {
            add(trueButton);
            add(falseButton);
        } else if (isIntegerType(this.valueType)) {
            add(integerSpinner);
        } else if (this.valueType == ExpressionEditorPanel.classForName(messages[0])) {
            add(textField);
        } else {
            throw new IllegalArgumentException(messages[1]);
        }

        revalidate();
        repaint();

        setVisible(true);
    }

    public ConstantExpression getValue() {
        // If valueType matches none of the three cases, this plain Object is what gets wrapped.
        Object value = new Object();

        if (valueType == boolean.class) {
            value = trueButton.isSelected() ? Boolean.TRUE : Boolean.FALSE;
        }

        if (isIntegerType(valueType)) {
            value = integerSpinner.getValue();
        }

        if (valueType == ExpressionEditorPanel.classForName(messages[0])) {
            value = textField.getText();
        }

        return new ConstantExpression(value);
    }

    /**
     * The branch follows the value's runtime class, not valueType: a Boolean selects a radio
     * button, any Number goes to the spinner, and anything else goes to the text field via
     * toString. Which input is shown does not change.
     */
    public void setValue(ConstantExpression constantExpression) {
        Object value = constantExpression.getValue();

        if (value instanceof Boolean) {
            if ((Boolean) value) {
                trueButton.setSelected(true);
            } else {
                falseButton.setSelected(true);
            }
        } else if (value instanceof Number) {
            integerSpinner.setValue(value);
        } else {
            textField.setText(value.toString());
        }
    }

    /**
     * The enabled state goes to all four inputs, including hidden ones, so it still holds after a
     * later setValueType.
     */
    public void setEnabled(boolean enabled) {
        trueButton.setEnabled(enabled);
        falseButton.setEnabled(enabled);
        integerSpinner.setEnabled(enabled);
        textField.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    /**
     * Only primitive classes match; wrapper classes such as Integer return false.
     */
    private boolean isIntegerType(Class cls) {
        return ((cls == byte.class) ||
                (cls == short.class) ||
                (cls == int.class) ||
                (cls == long.class));
    }

    private static char[] prepare(String s) {
        char[] chs = s.toCharArray();
        if (chs.length == 1) chs[0] ^= 83 & 0xFF;
        return chs;
    }

    // Restores a masked string constant.
    private static String decode(char[] chs) {
        for (int i = 0, sz = chs.length; i < sz; i++) {
            switch (i % 5) {
                case 0: chs[i] = (char)(chs[i] ^ '\n');
                break;
                case 1: chs[i] = (char)(chs[i] ^ 125);
                break;
                case 2: chs[i] = (char)(chs[i] ^ 122);
                break;
                case 3: chs[i] = (char)(chs[i] ^ '\t');
                break;
                default: chs[i] = (char)(chs[i] ^ 83);
            }
        }
        return new String(chs).intern();
    }
}
