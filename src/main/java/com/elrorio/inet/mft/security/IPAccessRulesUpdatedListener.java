/*
 * Event handler type whose single callback receives an IPAccessRulesUpdatedEvent.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface IPAccessRulesUpdatedListener extends EventHandler {

  void onIPAccessRulesUpdated(IPAccessRulesUpdatedEvent event);
}
