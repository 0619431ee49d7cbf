/*
 * Event handler type whose single callback receives an AccountDisabledEvent.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.event.EventHandler;

public interface AccountDisabledListener extends EventHandler {

  void onAccountDisabled(AccountDisabledEvent event);
}
