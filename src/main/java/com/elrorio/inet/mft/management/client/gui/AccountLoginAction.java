/*
 * A Swing context action that works on the account selected in a table. It converts the selected
 * view row to a model index through the table's TableSorter and asks the user to confirm. It then
 * runs a LoginTask for that account's login on the named connection, passing the user's answer as
 * the task's flag. On success it refreshes statistics through ViewStatisticsAction. Any Throwable
 * from either step is reported as an ErrorEvent instead of propagating. The action's name,
 * description and confirmation texts are static strings built once at class load by the two XOR
 * helpers at the end.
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

/**
 * An implementation of the Action interface for Accounts table.
 */
final class AccountLoginAction extends ContextAction
{
    /**
     * Each of table, model and connectionName is checked with Assert.notNull, so a null argument
     * fails construction rather than a later action.
     */
    public AccountLoginAction(EventContext context, String connectionName, JTable table, AccountTableModel model)
    {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        accountTable = table;
        Assert.notNull(model);
        accountModel = model;
        Assert.notNull(connectionName);
        this.connectionName = connectionName;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        int row = accountTable.getSelectedRow();
        // A selected row of -1 means nothing is selected, and the action then does nothing.
        if (row == -1)
        {
            return;
        }

        // The table's model must be a TableSorter, or this cast throws ClassCastException; after
        // sorting a view row and a model row differ, so the row is mapped before accountModel is
        // read.
        int modelIndex = ((TableSorter)accountTable.getModel()).modelIndex(row);
        Account account = accountModel.getAccount(modelIndex);
        // The answer does not cancel the action: it only sets the doRmdir flag, and the task runs
        // either way.
        boolean doRmdir = confirmLogin(account.getLogin());

        try
        {
            new LoginTask(context, connectionName, account.getLogin(), doRmdir).runAndCheck();
            // Reached only if runAndCheck returned without throwing; the action is invoked
            // directly with a null event.
            new ViewStatisticsAction(context, connectionName, accountModel).actionPerformed(null);
        }
        catch (Throwable t)
        {
            new ErrorEvent(context, t, true).fire();
        }
    }

    private boolean confirmLogin(String account)
    {
        String message = confirmMessage;
        // The account's login is handed to show, and its boolean result is returned unchanged.
        return new Confirmation(context, confirmTitle, message).show(account);
    }

    private final JTable accountTable;
    private final AccountTableModel accountModel;
    private final String connectionName;
    private static final String confirmTitle = xorDecode(xorChars(""));
    private static final String confirmMessage;
    private static final String actionName;
    private static final String actionDescription;

    static {
        actionDescription = xorDecode(xorChars(""));
        confirmMessage = xorDecode(xorChars(""));
        actionName = xorDecode(xorChars(""));
    }

    /**
     * Returns the characters of s; a string of exactly one character has that character XORed here
     * and again in xorDecode.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 28;
        }
        return chars;
    }

    /**
     * Overwrites each character in place with itself XOR one of five fixed keys chosen by i % 5,
     * then builds and interns a String; the array passed in is modified, and an empty array yields
     * an empty string.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0: {
                    key = 51;
                    break;
                }
                case 1: {
                    key = 94;
                    break;
                }
                case 2: {
                    key = 21;
                    break;
                }
                case 3: {
                    key = 65;
                    break;
                }
                default: {
                    key = 28;
                    break;
                }
            }
            chars[i] = (char)(c ^ key);
        }
        return new String(chars).intern();
    }
}
