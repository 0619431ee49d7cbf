/*
 * Panel that edits one value with an editor chosen by type: true/false radio buttons for boolean,
 * an IntegerSpinner for byte, short, int and long, and a text field for the class named in
 * strings[0]. That class is loaded once through ExpressionPanel.loadClass and cached in the shared
 * ExpressionPanel.textClass. The panel starts hidden. setValueType puts in the matching editor and
 * shows the panel. getValue and setValue read and write the editors, and setEnabled applies to all
 * four controls.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.elements.IntegerSpinner;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public final class ValueEditorPanel extends JPanel {

    /**
     * strings[0] names the class that gets the text field, and strings[1] is the message for an
     * unsupported type.
     */
    private static final String[] strings = {decode(toXorChars("")),
                                             decode(toXorChars(""))};
    private static final int spinnerColumns = 5;
    private static final int textColumns    = 15;

    private final JRadioButton trueButton;
    private final JRadioButton falseButton;
    private final IntegerSpinner spinner;
    private final JTextField textField;

    /**
     * Null until setValueType is called. In that state getValue matches no branch and returns the
     * fresh Object.
     */
    private Class valueType;

    public ValueEditorPanel() {
        super(new FlowLayout(FlowLayout.LEFT));

        trueButton   = new JRadioButton(Boolean.TRUE.toString());
        falseButton  = new JRadioButton(Boolean.FALSE.toString());

        // The ButtonGroup makes the two radio buttons mutually exclusive.
        ButtonGroup group = new ButtonGroup();
        group.add(trueButton);
        group.add(falseButton);
        
        trueButton.setSelected(true);

        // The spinner's bounds cover the full long range, which fits every numeric type accepted
        // here. It starts at 0.
        spinner = new IntegerSpinner(Long.MIN_VALUE, Long.MAX_VALUE);
        spinner.setIntValue(0);
        spinner.setColumns(spinnerColumns);
        
        textField = new JTextField(textColumns);

        setVisible(false);
    }

    public void setValueType(Class valueType) {
        int flag = PropertyPanel.flag;

        Assert.notNull(valueType);
        this.valueType = valueType;
        // Clearing first ensures only the editor for the new type is in the panel.
        removeAll();
        if (this.valueType == boolean.class) {
            add(trueButton);
            add(falseButton);
            if (flag == 0) {
                revalidate();
                repaint();
                setVisible(true);
                return;
            }
        }

        if (isNumericType(this.valueType)) {
            add(spinner);
            if (flag == 0) {
                revalidate();
                repaint();
                setVisible(true);
                return;
            }
        }

        // Comparison is by identity, so only that exact class gets the text field. The first call
        // loads the class and stores it in the shared static, and later calls reuse it.
        if (this.valueType == (ExpressionPanel.textClass == null ? (ExpressionPanel.textClass = ExpressionPanel.loadClass(strings[0])) : ExpressionPanel.textClass)) {
            add(textField);
            if (flag == 0) {
                revalidate();
                repaint();
                setVisible(true);
                return;
            }
        }

        // Types such as double.class reach this point after removeAll, so the panel is left empty
        // and the exception is thrown.
        throw new IllegalArgumentException(strings[1]);
    }

    public Object getValue() {
        int flag = PropertyPanel.flag;
        // Fallback returned when no branch matches.
        Object result = new Object();

        if (valueType == boolean.class) {
            result = trueButton.isSelected() ? Boolean.TRUE : Boolean.FALSE;
            if (flag == 0) return result;
        }

        if (isNumericType(valueType)) {
            result = spinner.getValue();
            if (flag == 0) return result;
        }

        if (valueType == (ExpressionPanel.textClass == null ? (ExpressionPanel.textClass = ExpressionPanel.loadClass(strings[0])) : ExpressionPanel.textClass)) {
            result = textField.getText();
        }

        return result;
    }

    /**
     * The branch is chosen by the runtime class of value, not by valueType. For example, an
     * Integer updates the spinner even when boolean is the current type.
     */
    public void setValue(Object value) {
        int flag = PropertyPanel.flag;

        if (value instanceof Boolean) {
            if ((Boolean)value) {
                trueButton.setSelected(true);
                if (flag != 0) {
                    falseButton.setSelected(true);
                }
            } else {
                falseButton.setSelected(true);
            }

            if (flag == 0) return;
        }

        if (value instanceof Number) {
            spinner.setValue(value);
            if (flag == 0) return;
        }

        // Any other value is stored as text through toString. A null value reaches this call and
        // throws NullPointerException.
        textField.setText(value.toString());
    }

    /**
     * All four controls are updated, including ones not currently in the panel, so a later
     * setValueType shows an editor with the same enabled state.
     */
    public void setEnabled(boolean b) {
        trueButton.setEnabled(b);
        falseButton.setEnabled(b);
        spinner.setEnabled(b);
        textField.setEnabled(b);

        super.setEnabled(b);
    }

    /**
     * Only the integral primitive classes count. Wrapper classes such as Integer.class, and
     * floating types, are not numeric here.
     */
    private boolean isNumericType(Class type) {
        return type == byte.class  || 
               type == short.class || 
               type == int.class   || 
               type == long.class;
    }

    // Prepares an encoded string key for decoding.
    private static char[] toXorChars(String s) {
        char[] b;

        // A one-character input is XORed with 110 first, the same value decode uses at position 4.
        b = s.toCharArray();
        if (b.length == 1) {
            b[0] ^= 110;
        }

        return b;
    }

    // Decodes an encoded string key with a repeating five-value XOR key.
    private static String decode(char[] b) {
        char[] chars;
        int length;
        int i;
        int key;
        int position;

        chars  = b;
        length = chars.length;
        // Here key holds the character itself. Index 2 is XORed with 91, and index 7 with 91
        // again.
        for (i = 0; length > i; i++) {
            position = i % 5;
            key = chars[i];

            switch (position) {
                case 0:
                    key ^= 120;
                    break;
                case 1:
                    key ^= 68;
                    break;

                case 2:
                    key ^= 91;
                    break;

                case 3:
                    key ^= 121;
                    break;

                default:
                    key ^= 110;
            }

            chars[i] = (char)key;
        }

        return (new String(chars)).intern();
    }
}
