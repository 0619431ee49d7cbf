package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * A callback for status events.
 */
public interface StatusEventHandler2 extends EventHandler {
  
  /**
   * Handles status messages.
   *
   * @param status the status
   */
  void onStatus(StatusMessage2 status);

}
