package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * The implementing class should be capable of handling {@link AccountEvent} events.
 */
public interface AccountEventHandler extends EventHandler {

  public void handle(AccountEvent event);
}
