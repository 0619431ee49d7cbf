/*
 * Callback contract through which listeners receive UserLogoutEvent instances from the event
 * framework.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.EventHandler;

public interface UserLogoutEvent$Handler extends EventHandler {

  void handle(UserLogoutEvent event);
}
