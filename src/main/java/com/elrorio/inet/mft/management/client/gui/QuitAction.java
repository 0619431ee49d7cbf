/*
 * A quit action bound to Alt+X. After the user confirms, it sends a QuitMsg over the session
 * obtained through SessionEvent, closes that session and ends the JVM. If the user declines,
 * nothing happens. Exceptions from the lookup, send or close are swallowed, so the exit still
 * runs.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.client.SessionEvent;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * The action associated with quitting the application.
 */
final class QuitAction extends ContextAction {
  /**
   * Key cycle that xorDecode applies by character position. It must be initialized before the
   * string constants below.
   */
  private static final int keys[] = new int[] { 109, 25, 52, 87, 91 };

  /** The name of this action. */
  public static final String actionName = xorDecode(xorChars(""));

  /** The confirmation title. */
  public static final String confirmTitle = xorDecode(xorChars(""));

  /** The confirmation message. */
  public static final String confirmMessage = xorDecode(xorChars(""));


  /** The action description. */
  private static final String actionDescription = xorDecode(xorChars(""));

  /**
   * Creates a new QuitAction object.
   *
   * @param context
   *          The event context.
   */
  public QuitAction(EventContext context) {
    super(context, actionName, actionDescription);
    setAccelerator(KeyEvent.VK_X, ActionEvent.ALT_MASK);
  }

  public void actionPerformed(ActionEvent event) {
    if (!confirmQuit()) {
      return;
    }

    // The message is sent before the session is closed because sending needs the open session. If
    // the send throws, close is skipped, but the program still exits.
    try {
      SessionContext session = new SessionEvent(context).dispatch()
          .getSession();
      QuitMsg.createOutgoing(session).send();
      session.close();
    } catch (Exception e) {
    }

    System.exit(0);
  }

  /**
   * Returns true only when the user accepts the confirmation dialog.
   */
  private boolean confirmQuit() {
    return new Confirmation(context, confirmTitle, confirmMessage).show();
  }

  private static char[] xorChars(String str) {
    char[] chars = str.toCharArray();

    if (chars.length == 1) {
      chars[0] ^= 91;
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
