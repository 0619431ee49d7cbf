/*
 * Event handler type whose single callback receives an IPBlockedEvent.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface IPBlockedListener extends EventHandler {

  void onIPBlocked(IPBlockedEvent event);
}
