/*
 * Removes the selected row from an ActionContextModel table once the user confirms. The
 * confirmation shows the simple class name of that row's ActionContext, after two regex
 * replacements taken from the strings table. The action's name, description, confirmation texts
 * and replacement patterns are all set in the static block before any instance exists.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class MoveDownAction2 extends ContextAction {

    private static final String name;
    private static final String description;
    private static final String confirmMessage;
    private static final String confirmTitle;
    private final JTable table;
    private static final String strings[];

    public MoveDownAction2(EventContext eventContext, JTable table) {
        super(eventContext, name, description);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        // Without a selection nothing is asked or removed.
        if (row == -1)
        	return;
        ActionContextModel model = (ActionContextModel)table.getModel();
        // The view row is passed to the model unchanged, with no view-to-model index conversion.
        ActionContext context = model.getActionContext(row);
        if (confirmDelete(context))
            model.removeRow(row);
    }

    private boolean confirmDelete(ActionContext context) {
        // The parameter named context shadows the inherited event context, hence this.context for
        // the Confirmation.
        return (new Confirmation(this.context, confirmMessage, confirmTitle)).show(getSimpleClassName(context));
    }

    private String getSimpleClassName(ActionContext context) {
        String name = context.getActionClass().getName();
        // For "a.b.Foo", dot is 3 and substring gives "Foo"; a name without a dot gives -1, so
        // substring(0) keeps it whole.
        final int dot = name.lastIndexOf('.');
        // replaceAll treats strings[2] and strings[0] as regular expressions; the first
        // replacement runs before the second, so the second can match text the first produced.
        return name
        		.substring(dot + 1)
                .replaceAll(strings[2], strings[1])
                .replaceAll(strings[0], strings[3]);
    }

    static {
        // Filled completely in a local array before being published through strings.
        String values[] = new String[4];
        confirmTitle = xorDecode(toXorChars(""));
        description = xorDecode(toXorChars(""));
        confirmMessage = xorDecode(toXorChars(""));
        name = xorDecode(toXorChars(""));
        values[0] = xorDecode(toXorChars(""));
        values[1] = xorDecode(toXorChars(""));
        values[2] = xorDecode(toXorChars(""));
        values[3] = xorDecode(toXorChars(""));
        strings = values;
    }

    // Decodes a string constant stored XOR-masked.
    private static char[] toXorChars(String string){
        char chars[] = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= '{';
        return chars;
    }

    private static String xorDecode(char chars[]){
        for (int i = 0; i < chars.length; i++) {
            char key;
            switch (i % 5) {
                case 0: // '\0'
                    key = '\023';
                    break;

                case 1: // '\001'
                    key = '\004';
                    break;

                case 2: // '\002'
                    key = '0';
                    break;

                case 3: // '\003'
                    key = 'Q';
                    break;

                default:
                    key = '{';
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

}
