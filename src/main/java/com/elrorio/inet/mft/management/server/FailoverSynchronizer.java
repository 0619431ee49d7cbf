/*
 * Runs management tasks one at a time on a SingleThreadedPerformer that starts at construction. In
 * process, each task gets this object as its listener. When a task finishes or fails, the server
 * context is queried for its failover domains and one FailoverSynchronizationEvent is fired per
 * domain. Each event carries the success flag and, on failure, the throwable's text.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FailoverServerDirectory;
import com.elrorio.inet.mft.common.FailoverSynchronizationEvent;
import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.AbstractTask;
import com.elrorio.util.task.SingleThreadedPerformer;

import java.util.logging.Level;
import java.util.logging.Logger;

class FailoverSynchronizer implements ManagementRequestHandler, AbstractTask.Listener {

  private final EventContext server;

  private final SingleThreadedPerformer taskPerformer;

  private final Logger logger;

  private static final String[] encodedStrings = {
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))
  };

  public FailoverSynchronizer(EventContext server) {
    Assert.notNull(server);
    this.server = server;

    // The performer is started at once, so destroy must be called to stop it.
    taskPerformer = new SingleThreadedPerformer(true);
    logger = Logger.getLogger(encodedStrings[0]);

    taskPerformer.start();
  }

  public void destroy() {
    taskPerformer.stop();
  }

  public void process(ManagerTask managerTask) {
    // The listener is attached before queuing, so the task cannot start without one.
    managerTask.setListener(this);
    taskPerformer.addTask(managerTask);
  }

  public void taskStarted(AbstractTask roTask) { }

  public void taskError(AbstractTask roTask, Throwable t) {
    logger.log(Level.WARNING, encodedStrings[1], t);
    fireSynchronizationEvents(false, t.toString());
  }

  public void taskDone(AbstractTask roTask) {
    fireSynchronizationEvents(true, null);
  }

  /**
   * The directory is queried on every call, so domains added or removed between tasks are
   * reflected. An empty array fires nothing.
   */
  private void fireSynchronizationEvents(boolean succeeded, String error) {
    Domain[] failovers = new FailoverServerDirectory(server).fire().getDomains();
    for(int i=0; i<failovers.length; i++) {
      new FailoverSynchronizationEvent(failovers[i], succeeded, error).fire();
    }
  }

  // Undoes the XOR masking of the string constants.
  private static char[] decodeChars(String s) {
    char ac[] = s.toCharArray();
    if (ac.length == 1) {
      ac[0] ^= 0x71;
    }
    return ac;
  }

  /**
   * XORs each char in place with a five-value key cycled by position modulo 5, then interns the
   * result.
   */
  private static String decodeString(char decodedC[]) {
    int i = decodedC.length;
    int j = 0;
    char ac[] = decodedC;
    for (; i > j; j++) {
      ac[j] = (char) (ac[j] ^ new int[]{97, 3, 45, 20, 113}[j % 5]);
    }
    return (new String(ac)).intern();
  }
}
