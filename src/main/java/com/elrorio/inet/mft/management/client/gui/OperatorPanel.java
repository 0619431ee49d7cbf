/*
 * A combo box of binary operators for an ExpressionEditorPanel that stays hidden until
 * setOperandType fills it. That method picks the list to match the type: boolean, a primitive
 * integral type, or one further class that is loaded by name. The lists come from static methods
 * on ExpressionEditorPanel, and the class loaded by name is cached in a static field on that
 * class. getOperator and setOperator read and set the combo box's selection.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.workflow.BinaryOperator;

import java.awt.FlowLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

class OperatorPanel extends JPanel {
    private final JComboBox operatorBox;
    private final ExpressionEditorPanel owner;

    private static final String[] messages = new String[]{decode(prepare("")), decode(prepare(""))};

    public OperatorPanel(ExpressionEditorPanel owner) {
        super(new FlowLayout(FlowLayout.LEFT));
        operatorBox = new JComboBox();
        this.owner = owner;
        add(operatorBox);
        setVisible(false);
    }

    /**
     * The checks run in order: boolean, then integral, then the cached class. A type that matches
     * none of them throws IllegalArgumentException and leaves both the box and the panel's
     * visibility unchanged.
     */
    public void setOperandType(Class type) {
        int mode = PropertyPanel.flowMode;
        Assert.notNull(type);
        BinaryOperator[] operator;
        // Picks the operators that fit the operand type.
        choose: {
            if (type == boolean.class) {
                operator = ExpressionEditorPanel.getBooleanOperators();
                if (mode == 0) {
                    break choose;
                }
            }
            if (isNumericType(type)) {
                operator = ExpressionEditorPanel.getNumberOperators();
                if (mode == 0) {
                    break choose;
                }
            }
            // The class is looked up on first use and the cached value is reused afterwards, so
            // the lookup by name happens once while the static field stays set.
            if (type == (ExpressionEditorPanel.cachedClass == null
                    ? (ExpressionEditorPanel.cachedClass = ExpressionEditorPanel.classForName(messages[1]))
                    : ExpressionEditorPanel.cachedClass)) {
                operator = ExpressionEditorPanel.getStringOperators();
                if (mode == 0) {
                    break choose;
                }
            }
            throw new IllegalArgumentException(messages[0]);
        }

        // Each call installs a new model, replacing the previous operator list.
        operatorBox.setModel(new DefaultComboBoxModel(operator));
        setVisible(true);
    }

    public BinaryOperator getOperator() {
        return (BinaryOperator) operatorBox.getSelectedItem();
    }

    public void setOperator(BinaryOperator operator) {
        operatorBox.setSelectedItem(operator);
    }

    /**
     * Only the primitives byte, short, int and long count. float, double and boxed types such as
     * Integer fall through to the later checks.
     */
    private boolean isNumericType(Class type) {
        return type == Byte.TYPE || type == Short.TYPE || type == Integer.TYPE || type == Long.TYPE;
    }

    /**
     * The combo box is enabled or disabled together with the panel, since setEnabled on a JPanel
     * alone does not reach its child components.
     */
    public void setEnabled(boolean enabled) {
        operatorBox.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x17;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
