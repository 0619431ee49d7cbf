/*
 * Callback contract through which listeners receive UserPasswordChangedEvent instances from the
 * event framework.
 */
package com.elrorio.inet.mft.transport.events;

import com.elrorio.util.event.EventHandler;

public interface UserPasswordChangedEvent$Handler
    extends EventHandler {

  void handle(UserPasswordChangedEvent event);
}
