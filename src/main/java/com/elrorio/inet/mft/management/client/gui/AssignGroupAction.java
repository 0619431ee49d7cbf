/*
 * Lets the user change which accounts belong to the group selected in a group table.
 * actionPerformed turns the selected view row into a model index and takes that group from
 * groupSource. It fetches the accounts under path and gives the dialog two lists: accounts with no
 * group and accounts already in this group. If the dialog is not cancelled, each changed account
 * is saved through AccountTaskRunner. Any throwable from the saves is reported as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class AssignGroupAction extends ContextAction {

    /**
     * Resource keys that ContextAction receives for the action's label and description; xor
     * decodes them once, when the class loads.
     */
    private static final String nameKey = xor(toXorChars(""));
    private static final String descriptionKey = xor(toXorChars(""));

    private final JTable           table;
    private final GroupTableModel  groupSource;
    /**
     * Location string that is passed both to AccountListEvent when listing accounts and to
     * AccountTaskRunner when saving one.
     */
    private final String           path;

    public AssignGroupAction(EventContext context, JTable table, String path, GroupTableModel groupSource) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(groupSource);
        this.groupSource = groupSource;
        Assert.notNull(path);
        this.path = path;
    }

    public void actionPerformed(ActionEvent e) {
        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }

        // selectedRow is a position in the sorted view, so it must be mapped through the sorter.
        // For example, if view row 0 shows model row 3, using 0 directly would edit the wrong
        // group.
        int index = ((TableSorter)table.getModel()).modelIndex(selectedRow);
        // The model index is applied to the order of getGroups(), so the table model and that
        // array must list the groups in the same order.
        Group group = (Group)new ArrayList(Arrays.asList(groupSource.getGroups())).get(index);
        // The accounts are fetched again each time the action runs, so the dialog starts from
        // current server data rather than a cached list.
        Account[] accounts = new AccountListEvent(context, path).dispatch().getAccounts();
        AccountsDialog dialog = new AccountsDialog(context, group, ungroupedAccounts(accounts), accountsInGroup(group, accounts));
        // On cancel, nothing is saved and no local account is changed.
        if (showCancelDialog(dialog)) {
            return;
        }

        try {
            // Both calls share one try. If saving the selected accounts throws, the unselected
            // accounts are not processed at all.
            assignGroup(null, dialog.getSelectedAccounts());
            assignGroup(group.getName(), dialog.getUnselectedAccounts());
        } catch (Throwable ex) {
            new ErrorEvent(context, ex, true).fire();
        }

    }

    private boolean showCancelDialog(AccountsDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();

        return dialog.isCanceled();
    }

    /**
     * Each account is first saved from a copy that carries the new group name. The original object
     * is given that name only after runAndWait returns. A failing save therefore leaves that
     * account's local state unchanged, and the throwable stops the remaining accounts.
     */
    private void assignGroup(String group, Account[] accounts) throws Throwable {
        int flag = GroupsTabPanel.initCount;
        int i = 0;
        while (i < accounts.length) {
            Account item = accounts[i];
            Account copy = new Account(item);
            copy.setGroupName(group);

            new AccountTaskRunner(context, path, copy).runAndWait();

            item.setGroupName(group);
            i++;
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Matches by group name with equals on the group's name, so accounts whose group name is null
     * never count as members. Input order is kept.
     */
    private Account[] accountsInGroup(Group group, Account[] accounts) {
        int flag = GroupsTabPanel.initCount;
        List inGroup = new ArrayList();

        int i = 0;
        while (i < accounts.length) {
            Account accountBase = accounts[i];
            if (group.getName().equals(accountBase.getGroupName())) {
                inGroup.add(accountBase);
            }
            i++;
            if (flag != 0) {
                break;
            }
        }

        return (Account[])inGroup.toArray(new Account[inGroup.size()]);
    }

    /**
     * An account counts as ungrouped only when its group name is null.
     */
    private Account[] ungroupedAccounts(Account[] accounts) {
        int flag = GroupsTabPanel.initCount;
        List noGroup = new ArrayList();

        int i = 0;
        while (i < accounts.length) {
            Account accountBase = accounts[i];
            if (accountBase.getGroupName() == null) {
                noGroup.add(accountBase);
            }
            i++;
            if (flag != 0) {
                break;
            }
        }

        return (Account[])noGroup.toArray(new Account[noGroup.size()]);
    }

    // Prepares an encoded string key for decoding.
    private static char[] toXorChars(String in) {
        char[] chars;

        // toCharArray returns a new array, so xor can overwrite it in place without affecting the
        // caller's string.
        chars = in.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 63;
        }

        return chars;
    }

    // Decodes an encoded string key with a repeating five-value XOR key.
    private static String xor(char[] chars) {
        char[] data;
        int length;
        int index;
        int position;
        int value;
        int key;

        data = chars;
        length = data.length;

        // The key cycles every five characters: index 7 gives position 2 and is XORed with 90.
        for (index = 0; length > index; index++) {
            position = index % 5;
            value = data[index];
            key = 63;
            switch (position) {
                case 0: { key = 106; break; }
                case 1: { key = 70; break; }
                case 2: { key = 90; break; }
                case 3: { key = 51; break; }
                default: { key = 63; break; }
            }
            data[index] = (char)(value ^ key);
        }

        // Interning makes equal decoded keys share one String instance.
        return new String(data).intern();
    }

}
