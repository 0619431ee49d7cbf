package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * A callback interface for receiving dual value events.
 *
 * @see DualValueEvent
 */
public interface SessionEventHandler5 extends EventHandler {
  
  /**
   * Handles dual value events.
   *
   * @param e the event
   */
  void onDualValueEvent(DualValueEvent e);

}
