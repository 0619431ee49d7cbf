package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

/**
 * The implementing class should be capable of handling {@link SeekPermissionRequest} events.
 */
public interface SeekHandlerB extends EventHandler {

  public void handle(SeekPermissionRequest event);
}
