/*
 * Event handler contract whose one callback receives connection events as LongValueEvent objects.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ConnectionEventHandler extends EventHandler {

  public void handleConnectionEvent(LongValueEvent event);
}
