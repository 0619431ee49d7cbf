/*
 * Provides a base for panels that edit an ActionContext. Subclasses load a context through
 * setActionContext, return the edited one through getActionContext, and implement reset and apply.
 * The editable flag is fixed at construction, and applyPropertyState uses it to lock one named
 * property to a fixed value when the panel is read-only.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.reflection.PropertyDescriptor;

public abstract class AbstractActionPanel extends ContextPanel implements Verifiable
{
    /**
     * Both strings are built once when the class loads. Index 1 is the property name that
     * applyPropertyState matches, and index 0 is the value it then shows.
     */
    private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    protected final boolean editable;

    protected AbstractActionPanel(EventContext contextA, boolean editableA)
    {
        super(contextA);

        editable = editableA;
    }


    public abstract ActionContext getActionContext();


    public abstract void setActionContext(ActionContext contextA);


    public abstract void reset();


    public abstract void apply();


    protected void applyPropertyState(PropertyDescriptor descriptorA, PropertyPanel panelA)
    {
        // Both conditions must hold: the descriptor names that property and the panel was built
        // non-editable. Otherwise the property panel is left untouched.
        if (strings[1].equals(descriptorA.getPropertyName()) && !editable)
        {
            panelA.setValue(strings[0]);
            panelA.setEnabled(false);
        }
    }

    private static char[] toXorChars(String value)
    {
        char[] chars = value.toCharArray();

        // Only a one-char input gets an extra XOR with a fixed key; longer inputs pass through
        // unchanged.
        if (chars.length == 1)
        chars[0] = (char) (56 ^ chars[0]);

        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        // Each char is XORed with a key chosen by its index modulo 5, so the five keys repeat
        // every five chars. The result is interned so that equal strings share one instance.
        for (int i = 0, length = chars.length; i < length; i++)
        chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 63 : i % 5 == 1 ? 84 : i % 5 == 2 ? 118 : i % 5 == 3 ? 118 : 56));

        return new String(chars).intern();
    }
}
