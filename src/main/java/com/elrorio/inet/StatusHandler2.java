package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Callback contract for event handlers that are handed a SingleValueEvent through handleStatus.
 */
public interface StatusHandler2 extends EventHandler {

  public void handleStatus(SingleValueEvent e);
}
