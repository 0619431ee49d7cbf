package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * The implementing class should be capable of handling {@link ReadPermissionRequest} events.
 */
public interface ReadHandler extends EventHandler {

  public void handle(ReadPermissionRequest event);
}
