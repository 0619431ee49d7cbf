/*
 * A wizard step that asks for a password twice. The constructor creates two labelled password
 * fields, sets their texts from resource keys, registers the step's name and hint on the inherited
 * tab pane, and adds both fields to the StandardPanel handed to the superclass. isCorrect checks
 * that the two entries match before getPassword is used.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPasswordField;

public final class PasswordPanel extends AbstractWizardPanel {

  private final EventContext context;
  private final JLabel passwordLabel;
  private final JPasswordField passwordField;
  private final JLabel confirmLabel;
  private final JPasswordField confirmField;
  private final String name;
  private final String hint;

  /**
   * The context must be non-null; the name and hint are not checked. initLabels and layoutFields
   * use tabPane and contentPanel, which the superclass constructor sets up from the StandardPanel
   * passed to it.
   */
  public PasswordPanel(EventContext context, String name, String hint) {
    super(context, new StandardPanel());
    Assert.notNull(context);
    this.context = context;
    passwordLabel = new MarkedLabel();
    passwordField = new JPasswordField(passwordColumns);
    confirmLabel = new MarkedLabel();
    confirmField = new JPasswordField(passwordColumns);
    this.name = name;
    this.hint = hint;
    initLabels();
    layoutFields();
  }

  /**
   * Returns the entry field's characters only; the confirmation field is read only by isCorrect.
   */
  public char[] getPassword() {
    return passwordField.getPassword();
  }

  /**
   * Arrays.equals requires the same length and the same characters, so two empty fields pass and
   * an empty password is accepted.
   */
  public boolean isCorrect() {
    try {
      UIAssert.isTrue(Arrays.equals(getPassword(),
        confirmField.getPassword()), passwordField, mismatchMessageKey);
      return true;
    } catch (VerificationException e) {
      // The title is passed as a key, while the message comes from the VerificationException.
      new Notification(context, errorTitleKey, e.getMessage()).show();
      e.getComponent().requestFocus();
      return false;
    }
  }

  public String getHint() {
    return hint;
  }

  public String toString() {
    return name;
  }

  private void initLabels() {
    passwordLabel.setText(new StringResource(context, passwordTitleKey).toString());
    confirmLabel.setText(new StringResource(context, confirmTitleKey).toString());
    tabPane.addContentLabel(name, hint);
  }

  private void layoutFields() {
    // The cast holds because the constructor passes a new StandardPanel to the superclass. finish
    // is called after both fields are added.
    StandardPanel panel = (StandardPanel) contentPanel;
    panel.addTextField(passwordLabel, passwordField);
    panel.addTextField(confirmLabel, confirmField);
    panel.finish();
  }

  protected static final int passwordColumns = 15;

  protected static final String passwordTitleKey = xorToString(xorChars(""));
  protected static final String confirmTitleKey = xorToString(xorChars(""));
  protected static final String errorTitleKey = xorToString(xorChars(""));

  protected static final String mismatchMessageKey = xorToString(xorChars(""));

  /**
   * Only a one-character array is changed, by XOR with 95; any other length is returned as is.
   */
  private static char[] xorChars(String pStr) {
    char[] chars = pStr.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 95;
    return chars;
  }

  /**
   * Applies XOR keys 85, 18, 108, 76 and 95 in place, chosen by index modulo 5, then interns the
   * result.
   */
  private static String xorToString(char[] pChars) {
    int numChars = pChars.length;
    char[] chars = pChars;
    for (int i = 0; i < numChars; ++i) {
      switch (i % 5) {
        case 0:
          chars[i] ^= 85;
          break;
        case 1:
          chars[i] ^= 18;
          break;
        case 2:
          chars[i] ^= 108;
          break;
        case 3:
          chars[i] ^= 76;
          break;
        default:
          chars[i] ^= 95;
      }
    }
    return new String(chars).intern();
  }

  public static int instanceCount;
}
