package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler interface for reply messages
 * <p/>
 */
public interface ReplyHandler2 extends EventHandler {
  /**
   * Handler method for {@link com.elrorio.inet.NamedCommand} messages
   *
   * @param message message to process
   */
  void visit(NamedCommand message);
}
