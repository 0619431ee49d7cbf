/*
 * Deletes the account template selected in a sorted table. The view row is mapped to a model
 * index, and the user confirms with the template name shown. A DeleteAccountTemplateTask for the
 * domain then runs through a TaskPerformer. After that the row is removed from the model and an
 * AccountTemplatesEvent carrying the remaining templates is fired. Any failure is fired as an
 * ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DeleteAccountTemplateTask;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteAccountAction2 extends ContextAction {

    private final JTable table;
    private final AccountTemplateTableModel rowSource;
    /**
     * The domain is used both by the delete task and by the AccountTemplatesEvent.
     */
    private final String serverName;

    public DeleteAccountAction2(EventContext context, 
    		String domain, 
    		JTable table,
    		AccountTemplateTableModel rowSource) {
        // strings is static, so it is initialized before any constructor runs, even though it is
        // declared further down.
        super(context, strings[2], strings[3]);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(rowSource);
        this.rowSource = rowSource;
        Assert.notNull(domain);
        this.serverName = domain;
    }

    @Override
	public void actionPerformed(ActionEvent event) {
        int selectedRow = table.getSelectedRow();
        // getSelectedRow gives -1 when nothing is selected, and the action then does nothing.
        if (selectedRow == -1) return;

        // The table's model must be a TableSorter. modelIndex turns a view row into the index that
        // rowSource uses; for example, view row 0 after sorting may map to model row 3.
        TableSorter model = (TableSorter) table.getModel();
        int index = model.modelIndex(selectedRow);

        AccountTemplate template = rowSource.getTemplate(index);
        if (!confirmDelete(template)) return;

        try {
            // The template is removed only after the task returns without throwing, so a failed
            // delete leaves the table unchanged. The event carries the list as it stands after the
            // removal.
            deleteTemplate(template);
            rowSource.removeTemplate(index);
            AccountTemplate[] templates = rowSource.getTemplates();
            new AccountTemplatesEvent(context, serverName, templates).fire();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    /**
     * Runs the single delete task through a TaskPerformer with the localized message strings[4]. A
     * failure surfaces as TaskPerformer.ExecutionException.
     */
    private void deleteTemplate(AccountTemplate template) throws TaskPerformer.ExecutionException {
        String messageText = new StringResource(context, strings[4]).toString();
        String name = template.getName();
        AbstractTask task = new DeleteAccountTemplateTask(context, serverName, name);
        new TaskPerformer(messageText, true, new AbstractTask[] { task }).start();
    }

    private static final String[] strings = new String[] {
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars("")),
            xorDecode(xorChars(""))
    };

	/**
	 * Returns the user's answer. strings[1] and strings[0] supply the dialog texts, and the
	 * template name is passed to show.
	 */
	private boolean confirmDelete(AccountTemplate template) {
        Confirmation confirmation = new Confirmation(context, strings[1], strings[0]);
        return confirmation.show(template.getName());
    }

	private static char[] xorChars(String s) {
		char[] chars = s.toCharArray(); if (chars.length == 1) chars[0] ^= 0x12; return chars;
	}

	private static String xorDecode(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++)
			chars[i] ^= (i % 5 == 0 ? 0x15 : i % 5 == 1 ? 0x0d : i % 5 == 2 ? 0x40 : i % 5 == 3 ? 0x44 : 0x12);
		return new String(chars).intern();
	}

}
