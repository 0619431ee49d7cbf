/*
 * Event handler contract whose one callback receives Kex events as HexDataEvent2 objects.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface KexEventHandler extends EventHandler {

  public void handleKexEvent(HexDataEvent2 event);
}
