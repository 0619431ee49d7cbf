package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler interface for registration message
 * <p/>
 */
public interface CommandHandler3 extends EventHandler {
  /**
   * Handler method for {@link com.elrorio.inet.RegistrationEvent}
   *
   * @param message event to process
   */
  void visit(RegistrationEvent message);
}
