package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * A callback for receiving value events.
 */
public interface ExchangeEventHandler extends EventHandler {
  
  /**
   * Handles value events.
   *
   * @param e the event
   */
  void onValue(ValueEvent3 e);

}
