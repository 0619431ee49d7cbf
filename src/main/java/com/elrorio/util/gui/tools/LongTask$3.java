/*
 * Runnable that sets the LongTask dialog's progress bar value; updateDialogProgress queues it for
 * the event dispatch thread.
 */
package com.elrorio.util.gui.tools;

class LongTask$3 implements Runnable {
  private final int progress;
  private final LongTask task;

  LongTask$3(LongTask task, int progress) {
    this.task = task;
    this.progress = progress;
  }

  public void run()
  {
    task.dialog.setTaskProgress(progress);
  }
}
