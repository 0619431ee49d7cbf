/*
 * Runnable that writes a task name onto the LongTask dialog's progress bar; updateDialogTask
 * queues it for the event dispatch thread.
 */
package com.elrorio.util.gui.tools;

class LongTask$2 implements Runnable {
  private final String taskName;
  private final LongTask task;

  LongTask$2(LongTask task, String taskName) {
    this.task = task;
    this.taskName = taskName;
  }

  public void run()
  {
    task.dialog.setTaskName(taskName);
  }
}
