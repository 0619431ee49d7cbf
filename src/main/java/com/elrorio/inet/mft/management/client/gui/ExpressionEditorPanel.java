/*
 * A Swing panel that edits a single condition over a target class. The user picks a readable
 * property, a comparison operator for its type and a constant, or chooses the AND or OR connector
 * radio button instead. setTargetClass loads the property list, and it must run before
 * findProperty is used. buildExpression turns the chooser state into a workflow Expression, and
 * setExpression loads an ExpressionNode back into the choosers. The choosers get this panel in
 * their constructors, and the static helpers give package code access to the private updateEditors
 * and findProperty and to the shared operator arrays.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.BinaryExpression;
import com.elrorio.util.workflow.BinaryOperator;
import com.elrorio.util.workflow.ConstantExpression;
import com.elrorio.util.workflow.Expression;
import com.elrorio.util.workflow.VariableExpression;
import com.elrorio.util.workflow.operators.BooleanAndOperator;
import com.elrorio.util.workflow.operators.BooleanEqualsOperator;
import com.elrorio.util.workflow.operators.BooleanNotEqualOperator;
import com.elrorio.util.workflow.operators.BooleanOrOperator;
import com.elrorio.util.workflow.operators.NumberEqualsOperator;
import com.elrorio.util.workflow.operators.NumberGreaterOperator;
import com.elrorio.util.workflow.operators.NumberLessOperator;
import com.elrorio.util.workflow.operators.NumberNotEqualOperator;
import com.elrorio.util.workflow.operators.StringContainsOperator;
import com.elrorio.util.workflow.operators.StringEqualsOperator;
import com.elrorio.util.workflow.operators.StringMatchesOperator;
import com.elrorio.util.workflow.operators.StringNotContainOperator;
import com.elrorio.util.workflow.operators.StringNotEqualOperator;
import com.elrorio.util.workflow.operators.StringNotMatchOperator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

class ExpressionEditorPanel extends ContextPanel implements ActionListener {
    /**
     * Property types that findProperties searches for, in this order: boolean, byte, short, int,
     * long, then one class loaded by name.
     */
    private static final Class[] valueTypes;

    private static final BinaryOperator[] booleanOperators;
    private static final BinaryOperator[] numberOperators;
    private static final BinaryOperator[] stringOperators;

    /**
     * Holds the class loaded in the static block; the conditional there loads it only while this
     * is still null.
     */
    static Class cachedValueType;
    static Class cachedClass;

    static {
        // The last entry goes through classForName, so if that class is missing, initializing this
        // class fails with a NoClassDefFoundError.
        valueTypes = new Class[]{boolean.class, byte.class, short.class, int.class, long.class,
                cachedValueType == null ? (cachedValueType = classForName(fromXorChars(toXorChars("")))) : cachedValueType};

        // Operator instances are created once and shared; the getters return these arrays
        // themselves, so every caller sees the same objects.
        booleanOperators = new BinaryOperator[]{
            new BooleanEqualsOperator(),
            new BooleanNotEqualOperator()
        };

        numberOperators = new BinaryOperator[]{
            new NumberGreaterOperator(),
            new NumberLessOperator(),
            new NumberEqualsOperator(),
            new NumberNotEqualOperator()
        };

        stringOperators = new BinaryOperator[]{
            new StringContainsOperator(),
            new StringNotContainOperator(),
            new StringMatchesOperator(),
            new StringNotMatchOperator(),
            new StringEqualsOperator(),
            new StringNotEqualOperator()
        };
    }

    /**
     * labels[0] is the property name that findProperties drops, and labels[1] is the BorderLayout
     * constraint for the scroll pane.
     */
    private static final String[] labels = new String[]{
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))
    };

    /**
     * Returned by buildExpression when no property is selected, so an empty choice yields a
     * condition that is the constant TRUE.
     */
    private static final ConstantExpression trueExpression = new ConstantExpression(Boolean.TRUE);

    private final ObjectPropertyPanel propertyChooser;
    private final OperatorPanel operatorChooser;
    private final ConstantValuePanel valueEditor;
    private final JRadioButton andButton;
    private final JRadioButton orButton;
    private final JRadioButton customButton;
    /**
     * The class last passed to setTargetClass; it is null until the first call, and findProperty
     * reads it.
     */
    private Class targetClass;

    public ExpressionEditorPanel(EventContext context) {
        super(new BorderLayout(), context);

        // The choosers receive this panel so they can call back into it through the static helpers
        // below.
        this.propertyChooser = new ObjectPropertyPanel(this);

        // The operator and value editors start hidden and are shown later by code outside this
        // constructor.
        this.operatorChooser = new OperatorPanel(this);
        this.operatorChooser.setVisible(false);

        this.valueEditor = new ConstantValuePanel();
        this.valueEditor.setVisible(false);

        this.andButton = new JRadioButton(new BooleanAndOperator().toString());
        this.andButton.addActionListener(this);

        this.orButton = new JRadioButton(new BooleanOrOperator().toString());
        this.orButton.addActionListener(this);

        this.customButton = new JRadioButton();
        this.customButton.addActionListener(this);

        // The group lets at most one of AND, OR or custom be selected at a time, and all three
        // buttons report clicks to actionPerformed.
        ButtonGroup group = new ButtonGroup();
        group.add(andButton);
        group.add(orButton);
        group.add(customButton);

        JPanel panel = UITools.createVerticalPanel();
        panel.add(UITools.createHorizontalPanel(new JComponent[]{andButton}, true));
        panel.add(UITools.createHorizontalPanel(new JComponent[]{orButton}, true));
        // The custom button shares its row with the three editors it controls.
        panel.add(UITools.createHorizontalPanel(new JComponent[]{customButton, propertyChooser, operatorChooser, valueEditor}, 0, true));

        // The left-aligned FlowLayout keeps the vertical panel at its preferred size in the
        // top-left corner of the scroll pane instead of stretching it.
        JPanel scrollContent = new JPanel(new FlowLayout(FlowLayout.LEFT));
        scrollContent.add(panel);

        JScrollPane scrollPane = new JScrollPane(scrollContent);
        add(scrollPane, labels[1]);
    }

    public void setTargetClass(Class targetClass) {
        Assert.notNull(targetClass);
        // Compares references, so passing the same class again keeps the current selection and
        // skips the reload.
        if (this.targetClass != targetClass) {
            this.targetClass = targetClass;
            ObjectProperty[] properties = findProperties(targetClass);
            propertyChooser.setProperties(properties);
            // With no matching properties, all three radio buttons are disabled; either way AND is
            // selected and the editors are turned off.
            boolean enable = properties.length != 0;
            andButton.setEnabled(enable);
            orButton.setEnabled(enable);
            customButton.setEnabled(enable);
            andButton.setSelected(true);
            setEnabled(false);

            revalidate();
            repaint();
        }
    }

    public Expression buildExpression() {

        // With AND or OR selected, the condition is still built from whatever the choosers hold;
        // only selectedConnector decides the outer shape.
        ObjectProperty property = propertyChooser.getSelectedProperty();

        if (property == null) {
            return trueExpression;
        }

        VariableExpression variable = new VariableExpression(property.getName());
        BinaryOperator operator = operatorChooser.getOperator();
        ConstantExpression constant = valueEditor.getValue();
        // For example, property size, operator greater and constant 10 give BinaryExpression(size,
        // greater, 10).
        BinaryExpression expression = new BinaryExpression(variable, operator, constant);

        BinaryOperator connector = selectedConnector();
        // When a connector is chosen, the result becomes BinaryExpression(comparison, connector,
        // comparison), with both sides built from the same variable, operator and constant; with
        // custom selected the plain comparison is returned.
        if (connector != null) {
            BinaryExpression restriction = new BinaryExpression(variable, operator, constant);
            expression = new BinaryExpression(expression, connector, restriction);
        }

        return expression;
    }

    public void setExpression(ExpressionNode unit) {
        Assert.notNull(unit);

        BinaryOperator connector = unit.getOperator();
        Expression expression = unit.getExpression();

        // A node with a connector only selects the AND or OR button and disables the editors; its
        // expression is ignored. An AND or OR operator of some other type leaves the selection as
        // it was.
        if (connector != null) {
            if (connector instanceof BooleanAndOperator) {
                andButton.setSelected(true);
            } else if (connector instanceof BooleanOrOperator) {
                orButton.setSelected(true);
            }

            setEnabled(false);
            return;
        }

        if (expression instanceof BinaryExpression) {

            BinaryExpression bExpression = (BinaryExpression) expression;

            // The casts assume the left side is a variable and the right side a constant; any
            // other shape throws ClassCastException.
            VariableExpression variable = (VariableExpression) bExpression.getLeftExpression();
            BinaryOperator operator = bExpression.getOperator();
            ConstantExpression constant = (ConstantExpression) bExpression.getRightExpression();

            propertyChooser.setSelectedVariable(variable);
            operatorChooser.setOperator(operator);
            valueEditor.setValue(constant);
            customButton.setSelected(true);

            setEnabled(true);
            return;
        }

        // Any other kind of expression just disables the editors and leaves their previous content
        // in place.
        setEnabled(false);
    }

    /**
     * Returns a new operator instance on each call, and null when the custom button is selected.
     */
    private BinaryOperator selectedConnector() {
        if (andButton.isSelected()) {
            return new BooleanAndOperator();
        } else if (orButton.isSelected()) {
            return new BooleanOrOperator();
        } else {
            return null;
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Each radio click lands here, so the editors are enabled only while the custom condition
        // is chosen.
        setEnabled(e.getSource() == customButton);
    }

    /**
     * Cascades to the three child editors before the panel itself; setTargetClass, setExpression
     * and actionPerformed depend on this to switch the whole condition row.
     */
    public void setEnabled(boolean enabled) {
        propertyChooser.setEnabled(enabled);
        operatorChooser.setEnabled(enabled);
        valueEditor.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    /**
     * Retypes the operator list and the value editor to the selected property's type so they match
     * it; with no property selected, the editors are disabled instead.
     */
    private void updateEditors() {
        ObjectProperty property = propertyChooser.getSelectedProperty();

        if (property != null) {
            operatorChooser.setOperandType(property.getPropertyType());
            valueEditor.setValueType(property.getPropertyType());
        } else {
            setEnabled(false);
        }
    }

    private ObjectProperty[] findProperties(Class targetType) {

        // Collects properties type by type in valueTypes order, so the result is grouped by
        // property type, for example all boolean properties before the int ones.
        List list = new ArrayList();

        for (int i = 0; i < valueTypes.length; i++) {
            list.addAll(Arrays.asList(ObjectProperty.getReadableProperties(targetType, valueTypes[i])));
        }

        for (int i = 0; i < list.size(); i++) {
            ObjectProperty property = (ObjectProperty) list.get(i);
            // Removes only the first property with the name in labels[0], because of the break
            // below.
            if (property.getName().equals(labels[0])) {
                list.remove(i);
                break;
            }
        }

        return (ObjectProperty[]) list.toArray(new ObjectProperty[list.size()]);
    }

    private ObjectProperty findProperty(String name) {
        // Rebuilds the full property list on every lookup instead of caching it, then searches it
        // by exact name and returns null if nothing matches.
        ObjectProperty[] properties = findProperties(targetClass);

        for (int i = 0; i < properties.length; i++) {
            ObjectProperty property = properties[i];
            if (property.getName().equals(name)) {
                return property;
            }
        }

        return null;
    }

    static Class classForName(String name) {
        try {
            // The checked ClassNotFoundException is rethrown as a NoClassDefFoundError with the
            // original as its cause.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Lets package code trigger the private updateEditors on a given panel.
     */
    static void updateEditorsOf(ExpressionEditorPanel panel) {
        panel.updateEditors();
    }

    static ObjectProperty findPropertyOf(ExpressionEditorPanel panel, String name) {
        return panel.findProperty(name);
    }

    static BinaryOperator[] getBooleanOperators() {
        return booleanOperators;
    }

    static BinaryOperator[] getNumberOperators() {
        return numberOperators;
    }

    static BinaryOperator[] getStringOperators() {
        return stringOperators;
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toXorChars(String input) {
        // Only a one-character input is changed, by XOR with 81; inputs of any other length come
        // back as their plain char array.
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 81;
        }
        return chars;
    }

    // Decodes the characters with a repeating five-value XOR key.
    private static String fromXorChars(char[] signedChars) {
        // The key depends on the index modulo 5, so index 7 gives 7 % 5 = 2 and key 37. The array
        // is changed in place, and the resulting string is interned.
        int i = 0;
        for (int length = signedChars.length; i < length; i++) {
            int stepKey;
            switch (i % 5) {
                case 0: {
                    stepKey = 70;
                    break;
                }
                case 1: {
                    stepKey = 39;
                    break;
                }
                case 2: {
                    stepKey = 37;
                    break;
                }
                case 3: {
                    stepKey = 125;
                    break;
                }
                default: {
                    stepKey = 81;
                    break;
                }
            }
            signedChars[i] ^= stepKey;
        }
        return new String(signedChars).intern();
    }
}
