/*
 * Builds a form of input rows for the readable properties of a given class and evaluates a boolean
 * Expression against the entered values. The constructor collects the properties whose type is one
 * of supportedTypes and creates one PropertyRow each in a GridBagPanel inside a scroll pane.
 * evaluate turns the rows into variables of a fresh Context and computes the expression. The rows
 * are fixed at construction, so every evaluation reads the same fields.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.GridBagPanel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.reflection.ObjectProperty;
import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Expression;
import com.elrorio.util.workflow.Variable;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JScrollPane;

class ExpressionPanel extends ContextPanel {
    /**
     * Holds the property types offered as fields: primitive boolean, byte, short, int and long,
     * plus one class loaded by name in the static block.
     */
    private static final Class[] supportedTypes;
    private final Expression expression;
    private final PropertyRow[] rows;
    /**
     * Caches the class loaded by name, and the static block loads it only while this field is
     * still null.
     */
    static Class loadedType;
    static Class textClass;
    private static final String layoutConstraint = decode(toChars(""));

    static {
        // loadClass turns a missing class into NoClassDefFoundError, so a failed lookup here makes
        // class initialization fail.
        supportedTypes = new Class[]{Boolean.TYPE, Byte.TYPE, Short.TYPE, Integer.TYPE, Long.TYPE, loadedType == null ? (loadedType = loadClass(decode(toChars("")))) : loadedType};
    }

    public ExpressionPanel(EventContext eventContext, Class properties, Expression expression) {
        super(new BorderLayout(), eventContext);
        Assert.notNull(properties);
        Assert.notNull(expression);
        this.expression = expression;
        // Rows are ordered by supportedTypes first, and then by the order getReadableProperties
        // returns within each type.
        rows = createRows(findReadableProperties(properties));

        GridBagPanel expressionFields = new GridBagPanel();
        for (int i = 0; i < rows.length; i++) {
            rows[i].addTo(expressionFields);
        }
        expressionFields.setBorder(UITools.createRecommendedBorder());

        add(new JScrollPane(expressionFields), layoutConstraint);
    }

    public boolean evaluate() {
        // The expression must compute a Boolean. The cast and the unboxing throw on any other
        // result or on null.
        return (Boolean) expression.compute(buildContext());
    }

    private Context buildContext() {
        Context context = new Context();
        for (int i = 0; i < rows.length; i++) {
            PropertyRow row = rows[i];
            // Each variable is named after its row's label text, so the expression refers to
            // properties by those labels.
            context.addVariable(new Variable(row.getLabelText(), row.getValue()));
        }
        return context;
    }

    private PropertyRow[] createRows(ObjectProperty[] referencedProperties) {
        List rows = new ArrayList();
        for (int i = 0; i < referencedProperties.length; i++) {
            ObjectProperty referencedProperty = referencedProperties[i];
            rows.add(new PropertyRow(this, referencedProperty));
        }
        return (PropertyRow[]) rows.toArray(new PropertyRow[rows.size()]);
    }

    /**
     * Queries the inspected class once for each supported type and concatenates the results. The
     * parameter is the class being inspected, not an entry of supportedTypes.
     */
    private static ObjectProperty[] findReadableProperties(Class supportedType) {
        List properties = new ArrayList();
        for (int i = 0; i < supportedTypes.length; i++) {
            properties.addAll(Arrays.asList(ObjectProperty.getReadableProperties(supportedType, supportedTypes[i])));
        }
        return (ObjectProperty[]) properties.toArray(new ObjectProperty[properties.size()]);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrows the failure as an Error with the original exception as its cause, so
            // callers need not declare ClassNotFoundException.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * Changes the text only when it is exactly one character long, by XORing it with 93.
     */
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 93;
        }
        return cs;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] cs) {
        // Each character is XORed in place with a key chosen by its index modulo 5, and the result
        // is interned.
        int len = cs.length;

        for (int i = 0; i < len; i++) {
            int i1 = i % 5;
            switch (i1) {
                case 0:
                    cs[i] ^= 94;
                    break;
                case 1:
                    cs[i] ^= 59;
                    break;
                case 2:
                    cs[i] ^= 21;
                    break;
                case 3:
                    cs[i] ^= 33;
                    break;
                default:
                    cs[i] ^= 93;
            }
        }

        return (new String(cs)).intern();
    }
}
