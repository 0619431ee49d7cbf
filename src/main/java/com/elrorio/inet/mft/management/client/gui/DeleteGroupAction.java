package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

/**
 * An action for deleting a <code>Group</code> from a group table.
 */
final class DeleteGroupAction extends ContextAction {
  private static final int keys[] = new int[] { 22, 93, 107, 73, 26 };

  private static final String actionName = xorDecode(xorChars(""));

  private static final String confirmTitle = xorDecode(xorChars(""));

  private static final String confirmMessage = xorDecode(xorChars(""));


  private static final String actionDescription = xorDecode(xorChars(""));

  private final JTable groupTable;
  private final GroupTableModel groupModel;
  private final String serverName;


  /**
   * Creates a new DeleteGroupAction object.
   *
   * @param context
   *          The event context.
   * @param serverName
   *          The name associated with the server to which the delete should
   *          occur.
   * @param groupTable
   *          The table of groups from which a group will be deleted.
   * @param groupModel
   *          The model backing the supplied table.
   */
  public DeleteGroupAction(EventContext context, String serverName, JTable groupTable, GroupTableModel groupModel) {
    super(context, actionName, actionDescription);
    Assert.notNull(groupTable);
    this.groupTable = groupTable;
    Assert.notNull(groupModel);
    this.groupModel = groupModel;
    Assert.notNull(serverName);
    this.serverName = serverName;
  }

  /**
   * Deletes the selected group (if any).
   *
   * @param event
   *          The event received with this action.
   */
  public void actionPerformed(ActionEvent event) {
    int initCount = GroupsTabPanel.initCount;
    int selectionIndex = groupTable.getSelectedRow();

    if (selectionIndex == -1) {
      return;
    }

    selectionIndex = ((TableSorter) groupTable.getModel()).modelIndex(selectionIndex);
    List groupList = new ArrayList(Arrays.asList(groupModel.getGroups()));
    Group group = (Group) groupList.remove(selectionIndex);

    if (!confirmDelete(group)) {
      return;
    }

    try {
      new SynchronousTaskPerformer(context, serverName, group.getName())
        .runAndCheck();

      Group[] groups = (Group[]) groupList.toArray(new Group[groupList.size()]);
      groupModel.setGroups(groups);
      Account[] accounts = new AccountListEvent(context, serverName)
          .dispatch().getAccounts();

      for (int j = 0; j < accounts.length; j++) {
        Account account = accounts[j];

        if (group.getName().equals(account.getGroupName())) {
          account.setGroupName(null);
        }
        if (initCount != 0)
          break;
      }
    } catch (Throwable e) {
      new ErrorEvent(context, e, true).fire();
    }
  }

  /**
   * Asks confirmation of deleting the supplied group.
   *
   * @param group
   *          The group to delete
   * @return True if delete was confirmed, false if not.
   */
  private boolean confirmDelete(Group group) {
    return new Confirmation(context, confirmTitle, confirmMessage)
        .show(group.getName());
  }

  private static char[] xorChars(String str) {
    char[] chars = str.toCharArray();

    if (chars.length == 1) {
      chars[0] ^= 26;
    }

    return chars;
  }

  private static String xorDecode(char[] chars) {
    for (int len = chars.length, j = 0; j < len; j++) {
      chars[j] ^= keys[j % keys.length];
    }

    return new String(chars).intern();
  }
  
}
