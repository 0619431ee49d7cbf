/*
 * Offers a create-account-template action that gathers groups, resources and key aliases from the
 * event context and builds an editor panel from them. It then shows that panel in a dialog until
 * the user cancels or a template is stored. A confirmed template is first created by a background
 * task and only then added to the local table model, after which an event announces the new
 * template list. Any failure is fired as an error event and the dialog is shown again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.AddAccountTemplateTask;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class CreateAccountAction2 extends ContextAction {
  /**
   * Six label keys built once at class load by the two helpers below; index 0 is the dialog title,
   * 1 and 2 go to the superclass, 3 is the task title, and 4 and 5 feed the duplicate notice.
   */
  private static final String[] labels = new String[] {
      xorDecode(xorChars("")),
      xorDecode(xorChars("")),
      xorDecode(xorChars("")),
      xorDecode(xorChars("")),
      xorDecode(xorChars("")),
      xorDecode(xorChars("")),
  };
  private final AccountTemplateTableModel accountStore;
  private final String accountName;

  public CreateAccountAction2(EventContext eventContext, String accountName, AccountTemplateTableModel accountStore) {
    super(eventContext, labels[1], labels[2]);
    Assert.notNull(accountStore);
    this.accountStore = accountStore;
    Assert.notNull(accountName);
    this.accountName = accountName;
  }

  public void actionPerformed(ActionEvent evt) {
    // Read once per invocation, so the duplicate rule below stays the same across every retry of
    // the dialog loop.
    int instanceCount = PasswordPanel.instanceCount;
    try {
      Group[] groups = new GroupsSelectedEvent(context, accountName).notifyHandlers().getGroups();
      KeyStoreOptions keyStoreOptions = KeyStoreOptions.load(context);
      ResourceDescriptor[] descriptors = new ResourcesEvent(context, accountName).dispatch().getResources();
      String[] aliases = collectAliases(keyStoreOptions);
      AccountTemplatePanel accountPanel = new AccountTemplatePanel(context, groups, aliases, descriptors);

      StandardDialog dialog = new StandardDialog(null,
          new StringResource(context, labels[0]).toString(), accountPanel, context);

      // showDialog returns true on cancel, so the loop runs only while the user confirms; each
      // pass reads a fresh template from the same panel.
      while (!showDialog(dialog)) {
        try {
          AccountTemplate template = accountPanel.buildTemplate();
          if (accountStore.containsTemplate(template)) {
            notifyDuplicate(template);
            // show the dialog again for a template that already exists
            if (instanceCount == 0) {
              continue;
            }
          }
          // The task runs before the model is touched: if it throws, the catch below reports it
          // and the loop reopens the dialog without adding a row.
          runCreateTask(template);
          accountStore.addTemplate(template);
          new AccountTemplatesEvent(context, accountName, accountStore.getTemplates()).fire();
          return;
        } catch (Throwable e) {
          // Errors here do not leave the loop, so the user can correct the input and confirm
          // again.
          new ErrorEvent(context, e, true).fire();
        }
      }
    } catch (Throwable e) {
      new ErrorEvent(context, e, true).fire();
    }
  }

  private void runCreateTask(AccountTemplate template) throws TaskPerformer.ExecutionException {
    new TaskPerformer(new StringResource(context, labels[3]).toString(),
        true,
        new AbstractTask[] {
            new AddAccountTemplateTask(context, accountName, template)
        }).start();
  }

  /**
   * Blocks until the modal dialog closes, releases its native resources, then reports whether it
   * was cancelled.
   */
  private boolean showDialog(StandardDialog dialog) {
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isCanceled();
  }

  private void notifyDuplicate(AccountTemplate template) {
    new Notification(context, labels[5], labels[4]).show(template.getName());
  }

  /**
   * Certificate aliases come first, then public-key aliases, in one array; an alias present in
   * both maps appears twice.
   */
  private String[] collectAliases(KeyStoreOptions keyStoreOptions) {
    List stringList = new ArrayList(Arrays.asList(keyStoreOptions.getCertificateMap().getAliases()));
    stringList.addAll(Arrays.asList(keyStoreOptions.getPublicKeyMap().getAliases()));
    return (String[]) stringList.toArray(new String[stringList.size()]);
  }

  /**
   * For a one-character input the character is XORed with the same key that position 4 uses below;
   * longer inputs pass through unchanged.
   */
  private static char[] xorChars(final String value) {
    final char[] array = value.toCharArray();
    if (array.length == 1) {
      array[0] = (char) (array[0] ^ '\"');
    }
    return array;
  }

  /**
   * XORs each character in place with a key picked by its index modulo 5, so index 0 uses 77 and
   * index 7 uses 'u'; the result is interned.
   */
  private static String xorDecode(final char[] array) {
    for (int i = 0, length = array.length; length > i; i++) {
      final int xorValue;
      switch (i % 5) {
        case 0:
          xorValue = 77;
          break;
        case 1:
          xorValue = 'r';
          break;
        case 2:
          xorValue = 'u';
          break;
        case 3:
          xorValue = 'R';
          break;
        default:
          xorValue = '\"';
          break;

      }
      array[i] = (char) (array[i] ^ xorValue);
    }
    return new String(array).intern();
  }
}
