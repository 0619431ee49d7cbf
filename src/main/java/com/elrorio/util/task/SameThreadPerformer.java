/*
 * Runs each added task synchronously on the calling thread, so addTask returns only after the task
 * finishes.
 */
package com.elrorio.util.task;

public class SameThreadPerformer implements TaskPerformer {

  public void addTask(Task task) {
    task.run();
  }

  public void start() {
  }

  public void stop() {
  }

}
