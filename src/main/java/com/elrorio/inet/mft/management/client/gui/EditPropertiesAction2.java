/*
 * Table action that opens a PropertyPickerDialog for a bean type and its properties. Unless the
 * user cancels, it appends the dialog's action context to the table's model. setTarget has to be
 * called before the action fires, because beanType and beanProperties start as null and are passed
 * straight to the dialog. The table model is cast to ActionContextModel on each firing.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditPropertiesAction2 extends ContextAction {
    private static final String editName = xorDecode(xorChars(""));
    private static final String editDescription = xorDecode(xorChars(""));
    private final JTable table;
    /**
     * Set only through setTarget, which rejects null; it is null until then.
     */
    private Class beanType;
    private ObjectProperty[] beanProperties;

    public EditPropertiesAction2(EventContext context, JTable table) {
        super(context, editName, editDescription);
        Assert.notNull(table);
        this.table = table;
    }

    public void setTarget(Class beanType, ObjectProperty[] beanProperties) {
        Assert.notNull(beanType);
        this.beanType = beanType;
        Assert.notNull(beanProperties);
        this.beanProperties = beanProperties;
    }

    public void actionPerformed(ActionEvent event) {
        ActionContextModel actionModel = (ActionContextModel)table.getModel();
        PropertyPickerDialog dialog = new PropertyPickerDialog(context, beanType, beanProperties);
        // runDialog returns true on cancel, so this early return skips the model update; only a
        // confirmed dialog reaches addActionContext.
        if (runDialog(dialog)) {
            return;
        } else {
            actionModel.addActionContext(dialog.getActionContext());
        }

    }

    private boolean runDialog(PropertyPickerDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        // The canceled flag is read after dispose, so the answer depends on the dialog keeping
        // that state once it is disposed.
        return dialog.isCanceled();
    }

    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 94;
        }
        return chars;
    }

    // Restores an obfuscated string constant with a rotating XOR key.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int value = chars[i];
            // The keys cycle by index mod 5 through 47, 41, 11, 2 and 94; for example, index 3 is
            // XORed with 2.
            int key = ((i % 5 == 0) ? 47 :
                    (i % 5 == 1) ? 41 :
                            (i % 5 == 2) ? 11 :
                                    (i % 5 == 3) ? 2 : 94);
            value ^= key;
            chars[i] = (char)value;
        }
        return new String(chars).intern();
    }
}
