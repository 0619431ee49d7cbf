/*
 * Edits the action context in the selected table row through a properties dialog and writes the
 * edited copy back into the table model. The bean class and property list shown in the dialog must
 * be set through setTarget before the action is used.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditPropertiesAction extends ContextAction {
  private static final String actionName = xorDecode(xorChars(""));
  private static final String actionDescription = xorDecode(xorChars(""));
  private final JTable table;
  /**
   * Both stay null until setTarget is called; actionPerformed passes them to the dialog as they
   * are.
   */
  private ObjectProperty[] properties;
  private Class beanClass;

  public EditPropertiesAction(EventContext eventContext, JTable table) {
    super(eventContext, actionName, actionDescription);
    Assert.notNull(table);
    this.table = table;
  }

  /**
   * May be called again to retarget the same action; both arguments must be non-null.
   */
  public void setTarget(Class aClass, ObjectProperty[] properties) {
    Assert.notNull(aClass);
    beanClass = aClass;
    Assert.notNull(properties);
    this.properties = properties;
  }

  public void actionPerformed(ActionEvent evt) {
    int row = table.getSelectedRow();
    if (row == -1) {
      return;
    }
    // Assumes the table model is an ActionContextModel; the selected row index is used on it
    // directly.
    ActionContextModel model = (ActionContextModel) table.getModel();
    ActionContext actionContext = model.getActionContext(row);
    ActionPropertiesDialog dialog = new ActionPropertiesDialog(context,
        actionContext,
        beanClass,
        properties);
    // A cancelled dialog leaves the model unchanged.
    if (showEditor(dialog)) {
      return;
    }
    model.replaceActionContext(row, dialog.getActionContext());
  }

  private boolean showEditor(ActionPropertiesDialog dialog) {
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isCanceled();
  }

  /**
   * Only a one-character input is changed here, XORed with 'z'.
   */
  private static char[] xorChars(final String value) {
    final char[] array = value.toCharArray();
    if (array.length == 1) {
      array[0] = (char) (array[0] ^ 'z');
    }
    return array;
  }

  /**
   * Each character is XORed with 27, 25, '>', 'r' or 'z' according to its index modulo 5, then the
   * string is interned.
   */
  private static String xorDecode(final char[] array) {
    for (int i = 0, length = array.length; length > i; i++) {
      final int xorValue;
      switch (i % 5) {
        case 0:
          xorValue = 27;
          break;
        case 1:
          xorValue = 25;
          break;
        case 2:
          xorValue = '>';
          break;
        case 3:
          xorValue = 'r';
          break;
        default:
          xorValue = 'z';
          break;

      }
      array[i] = (char) (array[i] ^ xorValue);
    }
    return new String(array).intern();
  }
}
