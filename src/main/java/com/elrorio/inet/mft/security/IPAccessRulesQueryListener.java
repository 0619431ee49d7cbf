/*
 * Event handler type whose single callback receives an IPAccessRulesQueryEvent.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface IPAccessRulesQueryListener extends EventHandler {

  void onIPAccessRulesQuery(IPAccessRulesQueryEvent event);
}
