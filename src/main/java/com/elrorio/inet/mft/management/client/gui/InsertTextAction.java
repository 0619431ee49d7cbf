package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * An <code>Action</code> for inserting text into a <code>JTextComponent</code>
 * at the cursor position. The action pops up a dialog for selection of a string
 * to be inserted.
 *
 * @see JTextComponent
 */
public final class InsertTextAction extends ContextAction {
  private static final int keys[] = new int[] { 19, 30, 65, 81, 70 };

  /** The name of this action. */
  private static final String actionName = xorDecode(xorChars(""));

  /** The description of this action. */
  private static final String actionDescription = xorDecode(xorChars(""));


  private final String[] choices;

  private Component targetComponent;

  /**
   * Creates a new InsertTextAction object.
   *
   * @param context
   *          The event context.
   * @param choices
   *          The array of choices from which the user can select insertion
   *          text.
   */
  public InsertTextAction(EventContext context, String[] choices) {
    super(context, actionName, actionDescription);
    Assert.notNull(choices);
    this.choices = choices;
  }

  /**
   * Sets the target component into which the text should be inserted.
   *
   * @param targetComponent
   *          The component into which text should be inserted.
   */
  public void setTargetComponent(Component targetComponent) {
    this.targetComponent = targetComponent;
  }

  /**
   * Pops up the dialog used for selection of text to be inserted and inserts
   * the text at its cursor if the target component is a JTextComponent.
   *
   * @param event
   *          The event received with this action.
   */
  public void actionPerformed(ActionEvent event) {
    ListSelectionDialog dialog = new ListSelectionDialog(context, choices);

    if (runDialog(dialog)) {
      return;
    }

    String text = dialog.getSelectedValue();

    if (!(targetComponent instanceof JTextComponent)) {
      return;
    }

    JTextComponent target = (JTextComponent) targetComponent;
    int position = target.getCaretPosition();
    Document doc = target.getDocument();

    try {
      doc.insertString(position, text, null);
      target.setCaretPosition(doc.getLength());
      target.requestFocus();
    } catch (Exception e) {
    }
  }

  /**
   * Pops up the dialog used for selection of text to be inserted.
   *
   * @param d
   *          The dialog used for selection of text to be inserted.
   * @return True if the selection was canceled, false if not.
   */
  private boolean runDialog(ListSelectionDialog d) {
    d.setVisible(true);
    d.dispose();

    return d.isCanceled();
  }

  private static char[] xorChars(String str) {
    char[] chars = str.toCharArray();

    if (chars.length == 1) {
      chars[0] ^= 70;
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
