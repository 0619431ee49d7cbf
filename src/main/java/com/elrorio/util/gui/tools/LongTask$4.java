/*
 * Runnable that hides and then disposes the LongTask dialog, queued by disposeDialog.
 */
package com.elrorio.util.gui.tools;

class LongTask$4 implements Runnable {
  private final LongTask task;

  LongTask$4(LongTask task) {
    this.task = task;
  }

  public void run()
  {
    task.dialog.setVisible(false);
    task.dialog.dispose();
  }
}
