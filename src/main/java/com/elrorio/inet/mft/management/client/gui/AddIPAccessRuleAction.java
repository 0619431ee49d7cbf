/*
 * Lets the user add an IP access rule to a rule table. Each run opens a fresh rule dialog, and a
 * rule the table model already holds is refused with a notification that shows the rule's address
 * mask. An accepted rule is appended to the model. The table's model must be an
 * AccessRuleTableModel, or the cast in actionPerformed fails, and cancelling the dialog at any
 * point leaves the model unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class AddIPAccessRuleAction extends ContextAction {

  private static final String[] strings;

  static {
    strings = new String[]{decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare(""))};
  }

  private static char[] prepare(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      char c = chars[0];
      chars[0] = (char) (c ^ 58);
    }
    return chars;
  }

  // Reverses the XOR masking applied to string constants.
  private static String decode(char[] chars) {
    char[] ca = chars;
    int len = chars.length;
    for (int i = 0; (len = len) > i; i++) {
      char c = ca[i];
      char k;
      switch (i % 5) {
        case 0:
          k = 'V';
          break;
        case 1:
          k = 'D';
          break;
        case 2:
          k = 'A';
          break;
        case 3:
          k = 'm';
          break;
        default:
          k = ':';
          break;
      }
      ca[i] = (char) (c ^ k);
    }
    return new String(ca).intern();
  }

  private final JTable table;

  public AddIPAccessRuleAction(EventContext context, JTable table) {
    super(context, strings[3], strings[2]);
    Assert.notNull(table);
    this.table = table;
  }

  public void actionPerformed(ActionEvent event) {
    boolean b = GuiFlags.initCount != 0;
    AccessRuleTableModel model = (AccessRuleTableModel) table.getModel();
    IPAccessRuleDialog2 dialog = new IPAccessRuleDialog2(context);
    IPAccessRule rule;
    // While the flag read at the start is clear, the same dialog object is shown again after a
    // duplicate. The break is the only way out of the loop with a rule the model does not yet
    // contain.
    do {
      if (showDialog(dialog)) {
        return;
      }
      rule = dialog.getRule();
      if (!model.containsRule(rule)) {
        break;
      }
      new Notification(context, strings[1], strings[0], 0).show(rule.getAddressMask());
    } while (!b);
    model.addRule(rule);
  }

  /**
   * Returns true when the user cancelled, so a true result makes actionPerformed return without
   * adding anything. The dialog is disposed as soon as it closes.
   */
  private boolean showDialog(IPAccessRuleDialog2 dialog) {
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isCanceled();
  }
}
