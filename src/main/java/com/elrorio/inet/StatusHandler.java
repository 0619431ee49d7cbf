package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler contract for receiving UpperValueEvent through onStatus.
 */
public interface StatusHandler extends EventHandler {
   void onStatus(UpperValueEvent event);
}
