package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler interface for EmptyEvents
 * <p/>
 */
public interface StatusHandler3 extends EventHandler {
  /**
   * Handler method for {@link com.elrorio.inet.EmptyEvent}
   *
   * @param message message which was received
   */
  void visit(EmptyEvent message);
}
