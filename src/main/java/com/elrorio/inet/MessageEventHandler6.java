package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler notified of HexDataRequest events.
 */
public interface MessageEventHandler6 extends EventHandler {
   void onItemEvent(HexDataRequest event);
}
