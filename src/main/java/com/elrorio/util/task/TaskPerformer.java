/*
 * Runs tasks: addTask hands one over, and start and stop control whatever worker the
 * implementation uses.
 */
package com.elrorio.util.task;

public interface TaskPerformer {

  public void addTask(Task task);

  public void start();

  public void stop();

}
