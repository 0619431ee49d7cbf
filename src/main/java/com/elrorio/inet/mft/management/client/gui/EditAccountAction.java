/*
 * Opens an edit dialog for the account in the selected table row and saves the result.
 * actionPerformed gathers the account, its transfer quota, the domain's groups, the key store
 * aliases and the resources into an AccountEditPanel, then loops. Each time the dialog closes
 * without a cancel, the edited account goes through AccountTaskRunner, and on success it replaces
 * the row in AccountTableModel. A failed save fires an ErrorEvent and reopens the same dialog, so
 * the user's input is kept for correction.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class EditAccountAction extends ContextAction {
    private static final String actionName;
    private static final String actionDescription = xorDecode(xorChars(""));
    private static final String dialogTitle;
    private final JTable table;
    private final AccountTableModel accountModel;
    private final String domainName;

    static {
        actionName = xorDecode(xorChars(""));
        dialogTitle = xorDecode(xorChars(""));
    }

    public EditAccountAction(EventContext context, String domainName, JTable table, AccountTableModel model) {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(model);
        this.accountModel = model;
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public void actionPerformed(ActionEvent evt) {
        int index = this.table.getSelectedRow();
        if (index != -1) {
            // The table shows a TableSorter over the account model, so the view row is mapped to a
            // model row before accountModel is indexed. Without this mapping, a sorted table would
            // edit the wrong account.
            index = ((TableSorter) this.table.getModel()).modelIndex(index);

            // Failures while loading the groups, key store options or resources, or while building
            // the panel, land in the outer catch. They are reported as an ErrorEvent and the
            // dialog is never shown.
            try {
                Account account = this.accountModel.getAccount(index);
                AccountTransferQuota transferQuota = this.accountModel.getQuota(index);
                Group[] groups = (new GroupsSelectedEvent(this.context, this.domainName)).notifyHandlers().getGroups();
                KeyStoreOptions options = KeyStoreOptions.load(this.context);
                ResourceDescriptor[] resources = (new ResourcesEvent(this.context, this.domainName)).dispatch().getResources();
                AccountEditPanel editPanel = new AccountEditPanel(this.context, this.domainName, account, groups, this.collectAliases(options), resources, transferQuota);
                StandardDialog dialog = new StandardDialog(null, (new StringResource(this.context, dialogTitle)).toString(), editPanel, this.context);

                // runDialog returns true on cancel, which ends the loop. Otherwise the panel's
                // current input is built into a new account to save.
                while (!this.runDialog(dialog)) {
                    Account newAccount = editPanel.buildAccount();

                    try {
                        (new AccountTaskRunner(this.context, this.domainName, newAccount)).runAndWait();
                        // This line runs only if the task did not throw, so the table changes only
                        // after a successful save. The break then ends the loop.
                        this.accountModel.replaceAccount(index, newAccount);
                        break;
                    } catch (Throwable e) {
                        (new ErrorEvent(this.context, e, true)).fire();
                    }
                }
            } catch (Throwable e) {
                (new ErrorEvent(this.context, e, true)).fire();
            }

        }
    }

    /**
     * Shows the dialog, disposes it once setVisible returns, and reports the cancel state.
     * actionPerformed shows the same dialog object again on every pass of its loop.
     */
    private boolean runDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Merges the certificate aliases and then the public key aliases into one array, and
     * duplicates are kept. For example, ["a"] and ["b","a"] give ["a","b","a"].
     */
    private String[] collectAliases(KeyStoreOptions ko) {
        List aliases = new ArrayList(Arrays.asList(ko.getCertificateMap().getAliases()));
        aliases.addAll(Arrays.asList(ko.getPublicKeyMap().getAliases()));
        return (String[]) aliases.toArray(new String[aliases.size()]);
    }

    /**
     * Changes the text only when it is exactly one character long, by XORing it with 95.
     */
    private static char[] xorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 95;
        }

        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String xorDecode(char[] bytes) {
        // Each character is XORed with a key chosen by its index modulo 5, and the result is
        // interned.
        int n = bytes.length;

        for (int i = 0; i < n; ++i) {
            int j = i % 5;
            char c = ' ';
            switch (j) {
                case 0:
                    c = 'U';
                    break;
                case 1:
                    c = 'd';
                    break;
                case 2:
                    c = '8';
                    break;
                case 3:
                    c = ']';
                    break;
                default:
                    c = '_';
            }

            bytes[i] ^= c;
        }

        return (new String(bytes)).intern();
    }
}
