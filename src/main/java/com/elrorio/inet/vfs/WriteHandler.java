package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * The implementing class should be capable of handling {@link WritePermissionRequest} events.
 */
public interface WriteHandler extends EventHandler {

  public void handle(WritePermissionRequest event);
}
