/*
 * Binds an action to a DomainPanel so that triggering it saves that panel. Its name and
 * description come from the two strings built in the static initializer, with strings[1] passed
 * first and strings[0] second to ContextAction.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class ControllerAction extends ContextAction {

  private static final String[] strings;

  static {
    strings = new String[]{decode(prepare("")), decode(prepare(""))};
  }

  private static char[] prepare(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1) {
      char c = chars[0];
      chars[0] = (char) (c ^ 99);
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
          k = 'M';
          break;
        case 1:
          k = '-';
          break;
        case 2:
          k = 'y';
          break;
        case 3:
          k = 'C';
          break;
        default:
          k = 'c';
          break;
      }
      ca[i] = (char) (c ^ k);
    }
    return new String(ca).intern();
  }

  /**
   * The constructor requires this to be non-null, so actionPerformed can call save without a
   * check.
   */
  private final DomainPanel controller;

  public ControllerAction(EventContext context, DomainPanel controller) {
    super(context, strings[1], strings[0]);
    Assert.notNull(controller);
    this.controller = controller;
  }

  /**
   * The event argument is ignored, and every trigger simply delegates to controller.save.
   */
  public void actionPerformed(ActionEvent event) {
    controller.save();
  }
}
