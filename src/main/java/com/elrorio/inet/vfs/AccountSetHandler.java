package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * The implementing class should be capable of handling {@link GroupEvent} events.
 */

public interface AccountSetHandler extends EventHandler {

  public void handle(GroupEvent event);
}
