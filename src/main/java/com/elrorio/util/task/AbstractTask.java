/*
 * Base for runnable tasks that track whether they are running with a lock-backed flag and report
 * start, failure and completion to one optional listener. run sets the in-progress flag, calls the
 * onStart hook, notifies the listener and then runs the subclass's execute. Any Throwable from
 * those steps goes to onError and then to the listener. The finally block always calls onDone,
 * clears the flag and then reports completion. Other threads block on the flag through the
 * waitUntil methods, so waiting for done returns only after onDone has run.
 */
package com.elrorio.util.task;

import com.elrorio.util.BooleanLock;
import com.elrorio.util.event.Event;

public abstract class AbstractTask implements Task {

  protected final String name;
  /**
   * True only while run is between its first setValue and the one in its finally block; the
   * started and done queries and waits all read this flag.
   */
  protected final BooleanLock inProgress;
  /**
   * Set by cancel and cleared by resetCancel.
   */
  protected final BooleanLock canceled;
  /**
   * Volatile so a listener set from another thread is seen by the thread that runs the task.
   */
  protected volatile Listener listener;

  protected AbstractTask(String name) {
    this.name = name;
    this.inProgress = new BooleanLock(false);
    this.canceled = new BooleanLock(false);
  }

  protected AbstractTask() {
    this("");
  }

  public String getName() {
    return name;
  }

  public Listener getListener() {
    return listener;
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  public boolean isStarted() {
    return inProgress.isTrue();
  }

  public boolean waitUntilStarted(long timeout) {
    return inProgress.waitUntilTrue(timeout);
  }

  public void waitUntilStarted() {
    inProgress.waitUntilTrue();
  }

  /**
   * Also true before run has ever been called, because the flag starts false; a caller that waits
   * for done before the task starts returns at once.
   */
  public boolean isDone() {
    return inProgress.isFalse();
  }

  public boolean waitUntilDone(long timeout) {
    return inProgress.waitUntilFalse(timeout);
  }

  public void waitUntilDone() {
    inProgress.waitUntilFalse();
  }

  /**
   * Only records the request: run never reads this flag, so execute must poll canceled to stop
   * early.
   */
  public void cancel() {
    canceled.setValue(true);
  }

  public void resetCancel() {
    canceled.setValue(false);
  }

  /**
   * Synchronized, so a second thread calling run on the same instance blocks until the first run
   * has finished.
   */
  public synchronized void run() {
    boolean debug = AbstractTask.debugFlag;
    inProgress.setValue(true);
    try {
      onStart();
      fireStarted();
      execute();
    } catch (Throwable e) {
      onError(e);
      fireError(e);
    } finally {
      onDone();
      inProgress.setValue(false);
      fireDone();
    }
    if (Event.handledCount != 0)
      AbstractTask.debugFlag = !debug;
  }

  protected abstract void execute() throws Throwable;

  protected void onStart() {
  }

  protected void onError(Throwable e) {
  }

  protected void onDone() {
  }

  protected void fireStarted() {
    // Copies the volatile field once, so a concurrent setListener(null) between the null check and
    // the call cannot cause a NullPointerException.
    Listener listener = this.listener;
    if (listener != null)
      listener.taskStarted(this);
  }

  protected void fireError(Throwable e) {
    Listener listener = this.listener;
    if (listener != null)
      listener.taskError(this, e);
  }

  protected void fireDone() {
    Listener listener = this.listener;
    if (listener != null)
      listener.taskDone(this);
  }

  public static boolean debugFlag;

  public static interface Listener {

    public void taskStarted(AbstractTask task);

    public void taskError(AbstractTask task, Throwable error);

    public void taskDone(AbstractTask task);

  }

}
