/*
 * Window listener that cancels its LongTask when the user tries to close the progress dialog.
 */
package com.elrorio.util.gui.tools;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LongTask$1 extends WindowAdapter {
  private final LongTask task;

  LongTask$1(LongTask task) {
    this.task = task;
  }

  public void windowClosing(WindowEvent e)
  {
    task.cancel();
  }
}
