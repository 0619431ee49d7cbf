/*
 * A runnable unit of work that reports whether it has started or finished and accepts a cancel
 * request.
 */
package com.elrorio.util.task;

public interface Task extends Runnable {

  public boolean isStarted();

  public boolean isDone();

  public void cancel();

}
