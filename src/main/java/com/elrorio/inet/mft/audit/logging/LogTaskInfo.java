/*
 * Read-only view of a task's name, source, destination, enabled flag and TaskPerformer.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.task.TaskPerformer;

public interface LogTaskInfo {

  String getName();

  String getSource();

  String getDestination();

  boolean isEnabled();

  TaskPerformer getTaskPerformer();

}
