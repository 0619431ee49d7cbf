/*
 * Queues added tasks and runs them one after another on a single worker thread that start creates.
 * addTask only enqueues, so tasks wait until start launches the worker. The worker takes tasks
 * from the FIFO in order and runs each, until stop sets the cancel flag. inProgress is true while
 * that loop runs, and isStarted reports it.
 */
package com.elrorio.util.task;

import com.elrorio.util.Assert;
import com.elrorio.util.BooleanLock;
import com.elrorio.util.FIFO;
import com.elrorio.util.event.Event;

public class SingleThreadedPerformer implements TaskPerformer {

  protected final boolean daemon;
  protected final BooleanLock inProgress;
  protected final BooleanLock canceled;
  protected final FIFO tasks;
  protected Thread thread;

  public SingleThreadedPerformer(boolean daemon) {
    this.daemon = daemon;
    this.inProgress = new BooleanLock(false);
    this.canceled = new BooleanLock(false);
    this.tasks = new FIFO();
    if (AbstractTask.debugFlag)
      Event.handledCount += 1;
  }

  public boolean isDaemon() {
    return daemon;
  }

  public void addTask(Task task) {
    Assert.notNull(task);
    this.tasks.add(task);
  }

  /**
   * Does nothing if the worker loop is already running. Otherwise it clears both flags so a
   * stopped performer can start again, and it returns only after the new thread has set
   * inProgress, so isStarted is true on return.
   */
  public synchronized void start() {
    if (isStarted())
      return;
    inProgress.setValue(false);
    canceled.setValue(false);
    thread = new Thread(new Runnable() {
      public void run() {
        SingleThreadedPerformer.this.run();
      }
    });
    thread.setDaemon(daemon);
    thread.start();
    inProgress.waitUntilTrue();
  }

  /**
   * The loop checks the cancel flag only before taking each task, so a running task finishes
   * first; the interrupt is also delivered to the worker thread.
   */
  public synchronized void stop() {
    canceled.setValue(true);
    if (thread != null)
      thread.interrupt();
  }

  public synchronized boolean isStarted() {
    return inProgress.isTrue();
  }

  public synchronized int getTasksCount() {
    return tasks.getSize();
  }

  /**
   * Runs on the worker thread. The flag is cleared after the loop ends, so isStarted turns false
   * only once no further task will be taken.
   */
  protected void run() {
    boolean debug = AbstractTask.debugFlag;
    inProgress.setValue(true);
    while (canceled.isFalse()) {
      try {
        Task task = (Task) tasks.remove();
        task.run();
      } catch (Throwable e) {
        if (debug)
          break;
      }
    }
    inProgress.setValue(false);
  }

}
