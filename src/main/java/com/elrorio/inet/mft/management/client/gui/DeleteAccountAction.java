/*
 * Deletes the account selected in a sorted accounts table. The view row is mapped through the
 * TableSorter to a model index, and the user confirms with the account login shown. A ResourceTask
 * then runs for the service and login, and only if it succeeds is the row removed from the
 * AccountTableModel. Any failure is fired as an ErrorEvent instead of being thrown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteAccountAction extends ContextAction {

    private static final String actionName = xorDecode(toChars(""));
    private static final String actionDescription = xorDecode(toChars(""));
    private static final String confirmTitle = xorDecode(toChars(""));
    private static final String confirmMessage = xorDecode(toChars(""));
    private final JTable table;
    private final AccountTableModel accounts;
    private final String serviceName;

    public DeleteAccountAction(EventContext context, String serviceName, JTable table, AccountTableModel accounts) {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(accounts);
        this.accounts = accounts;
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public void actionPerformed(ActionEvent event) {
        int rowIndex = table.getSelectedRow();
        // No selection means nothing to delete, and no dialog is shown.
        if (rowIndex == -1) {
            return;
        }
        // The table's model must be a TableSorter. Sorting can reorder rows, so view row 0 may be
        // model row 3, and the model index is the one used below.
        int selectedIdx = ((TableSorter) table.getModel()).modelIndex(rowIndex);
        Account account = accounts.getAccount(selectedIdx);

        if (!confirmDelete(account)) {
            return;
        }

        try {
            new ResourceTask(context, serviceName, account.getLogin()).runAndCheck();
            // Runs only after runAndCheck returns, so a failed task leaves the row in the table.
            accounts.removeAccount(selectedIdx);
        }
        catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    private boolean confirmDelete(Account account) {
        return new Confirmation(context, confirmTitle, confirmMessage).show(account.getLogin());
    }

    // First decoding step for obfuscated string constants.
    private static char[] toChars(String value) {
        char[] c = value.toCharArray();
        // A one-character value is XORed here and then again with the index-0 key in xorDecode.
        if (c.length == 1) c[0] = (char) (c[0] ^ 0x46);
        return c;
    }

    private static String xorDecode(char[] data) {
        for (int i = 0, l = data.length; i < l; i++) {
            // Keys repeat with the index mod 5; the result is interned so equal strings share one
            // instance.
            data[i] = (char) (data[i] ^ (i % 5 == 0 ? 0x04 : (i % 5 == 1 ? 0x70 : (i % 5 == 2 ? 0x22 : (i % 5 == 3 ? 0x16 : 0x46)))));
        }
        return new String(data).intern();
    }
}
