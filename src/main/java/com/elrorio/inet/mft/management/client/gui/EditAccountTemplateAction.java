/*
 * Edits the account template selected in a sorted table. It maps the view row to a model row,
 * gathers groups, key-store aliases and resources for the named context, and shows an
 * AccountTemplatePanel in a dialog. On OK it runs AddAccountTemplateTask through a TaskPerformer,
 * stores the new template in the table model and fires AccountTemplatesEvent with the full list. A
 * failed save fires an ErrorEvent and reopens the dialog. A failure while preparing the dialog is
 * reported the same way but ends the action.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.AddAccountTemplateTask;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class EditAccountTemplateAction extends ContextAction {

    private final JTable table;
    private final AccountTemplateTableModel templates;
    private final String name;

    /**
     * Used as: 0 dialog title, 1 TaskPerformer title, 2 action name, 3 action description.
     */
    private static final String strings[] = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };


    public EditAccountTemplateAction(EventContext eventContext, String name, JTable table, AccountTemplateTableModel templates) {
        super(eventContext, strings[2], strings[3]);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(templates);
        this.templates = templates;
        Assert.notNull(name);
        this.name = name;
    }

    public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        // -1 means no row is selected, and the action then does nothing.
        if (row == -1)
            return;
        // The selection is in view order; the table's model must be a TableSorter, whose
        // modelIndex turns it into the row of the underlying template model.
        int templateRow = ((TableSorter)table.getModel()).modelIndex(row);
        try {
            AccountTemplate template = templates.getTemplate(templateRow);
            // Groups for this name come from the handlers that answer GroupsSelectedEvent.
            Group[] groups = (new GroupsSelectedEvent(context, name)).notifyHandlers().getGroups();
            KeyStoreOptions keyStoreOptions = KeyStoreOptions.load(context);
            ResourceDescriptor descriptors[] = (new ResourcesEvent(context, name)).dispatch().getResources();
            AccountTemplatePanel panel = new AccountTemplatePanel(context, groups, getAliases(keyStoreOptions), descriptors, template);
            StandardDialog dialog = new StandardDialog(null, (new StringResource(context, strings[0])).toString(), panel, context);
            do {
                if (isDialogCancelled(dialog))
                    break;
                // This call sits outside the inner try, so an exception from buildTemplate reaches
                // the outer handler and ends the action instead of reopening the dialog.
                AccountTemplate accountTemplate = panel.buildTemplate();
                try {
                    // The task runs first; the local model and the AccountTemplatesEvent change
                    // only if it returns without throwing.
                    applyTemplate(accountTemplate);
                    templates.setTemplate(templateRow, accountTemplate);
                    (new AccountTemplatesEvent(context, name, templates.getTemplates())).fire();
                    break;
                } catch (Throwable throwable) {
                    (new ErrorEvent(context, throwable, true)).fire();
                }
            } while (true);
        } catch (Throwable throwable1) {
            (new ErrorEvent(context, throwable1, true)).fire();
        }
    }

    private void applyTemplate(AccountTemplate template) throws TaskPerformer.ExecutionException {
        (new TaskPerformer((new StringResource(context, strings[1])).toString(), true, new AbstractTask[] {
            new AddAccountTemplateTask(context, name, template)
        })).start();
    }

    private boolean isDialogCancelled(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Certificate aliases come first, then public-key aliases, and duplicates are kept: ["a","b"]
     * plus ["b"] gives ["a","b","b"].
     */
    private String[] getAliases(KeyStoreOptions options) {
        List aliases = new ArrayList(Arrays.asList(options.getCertificateMap().getAliases()));
        aliases.addAll(Arrays.asList(options.getPublicKeyMap().getAliases()));
        return (String[]) aliases.toArray(new String[aliases.size()]);
    }

    // Decodes a string constant stored XOR-masked.
    private static char[] toXorChars(String string){
        char chars[] = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 'K';
        return chars;
    }

    /**
     * XORs each char in place with a key that repeats every five positions (chosen by i % 5), then
     * returns the interned string.
     */
    private static String xorDecode(char chars[]){
        for (int i = 0; i < chars.length; i++) {
            char key;
            switch (i % 5) {
                case 0: // '\0'
                    key = ' ';
                    break;

                case 1: // '\001'
                    key = '\n';
                    break;

                case 2: // '\002'
                    key = '0';
                    break;

                case 3: // '\003'
                    key = 'F';
                    break;

                default:
                    key = 'K';
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

}
