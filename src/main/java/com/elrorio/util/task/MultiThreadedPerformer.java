/*
 * Starts each added task at once on its own new thread, daemon or not as the constructor chose;
 * start and stop do nothing, so tasks begin when added and are not stopped here.
 */
package com.elrorio.util.task;

import com.elrorio.util.Assert;

public class MultiThreadedPerformer implements TaskPerformer {

  private final boolean daemon;

  public MultiThreadedPerformer(boolean daemon) {
    this.daemon = daemon;
  }

  public boolean isDaemon() {
    return daemon;
  }

  public synchronized void addTask(Task task) {
    Assert.notNull(task);
    Thread thread = new Thread(task);
    thread.setDaemon(daemon);
    thread.start();
  }

  public void start() {
  }

  public void stop() {
  }

}
