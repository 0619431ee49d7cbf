/*
 * Receiver of info, warning and error messages that can be switched on or off and given a
 * TaskPerformer.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.task.TaskPerformer;

public interface LogSink {

  void writeInfo(String message);

  void writeWarning(String message);

  void writeError(String message);

  void setEnabled(boolean enabled);

  void setTaskPerformer(TaskPerformer taskPerformer);

}
