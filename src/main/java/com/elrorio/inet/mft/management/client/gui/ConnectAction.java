package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * A <code>ConnectAction</code> is an action for connecting to an SFTP host
 * described by a SftpDescriptorPanel. The panel should report whether a user
 * has supplied valid information prior to using this action.
 */
final class ConnectAction extends ContextAction {
  private static final int keys[] = new int[] { 109, 74, 23, 38, 107 };

  /** The name of this action. */
  private static final String actionName = xorDecode(xorChars(""));

  private static final String credentialsTitle = xorDecode(xorChars(""));

  /** The description associated with this action. */
  private static final String actionDescription = xorDecode(xorChars(""));

  private static final String dialogTitle = xorDecode(xorChars(""));

  /** The title associated with connection success. */
  private static final String successTitle = xorDecode(xorChars(""));

  /** The message associated with connection success. */
  private static final String successMessage = xorDecode(xorChars(""));

  private final SftpDescriptorPanel connectionPanel;

  /**
   * Creates a new ConnectAction object.
   *
   * @param context
   *          The event context.
   * @param sdPanel
   *          A connection panel describing the type of connection desired and
   *          its desired host and port values.
   */
  public ConnectAction(EventContext context, SftpDescriptorPanel sdPanel) {
    super(context, actionName, actionDescription);
    Assert.notNull(sdPanel);
    connectionPanel = sdPanel;
  }

  public void actionPerformed(ActionEvent event) {
    if (!connectionPanel.isCorrect()) {
      return;
    }

    SftpResourceDescriptor sd = (SftpResourceDescriptor) connectionPanel
        .getResource();

    if (sd.getUsingCredentials()) {
      InputDialog dialog = new InputDialog(context);

      if (runCredentialsDialog(dialog)) {
        return;
      }

      sd.setUsername(dialog.getFirstValue());
      sd.setPassword(dialog.getSecondValue());
    }

    try {
      new DescriptorTaskRunner(context, sd).runAndWait();
      new Notification(context, successTitle, successMessage,
          JOptionPane.INFORMATION_MESSAGE).show();
    } catch (Throwable e) {
      new ErrorEvent(context, e, true).fire();
    }
  }

  /**
   * Pops up a dialog to collect user-supplied credentials.
   *
   * @param dialog
   *          The dialog by which credentials are obtained.
   * @return True if credentials were canceled, false if not.
   */
  private boolean runCredentialsDialog(InputDialog dialog) {
    dialog.setVisible(true);
    dialog.dispose();

    return dialog.isCanceled();
  }

  private static char[] xorChars(String str) {
    char[] chars = str.toCharArray();

    if (chars.length == 1) {
      chars[0] ^= 107;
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
