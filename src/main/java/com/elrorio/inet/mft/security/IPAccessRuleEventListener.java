/*
 * Event handler type whose single callback receives an IPAccessRuleEvent.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface IPAccessRuleEventListener extends EventHandler {

  void onIPAccessRuleEvent(IPAccessRuleEvent event);
}
