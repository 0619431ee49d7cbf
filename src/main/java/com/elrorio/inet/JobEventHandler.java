package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * JobEventHandler is an event handler for a StringEvent.
 */
public interface JobEventHandler extends EventHandler {
  void handle(StringEvent dest);
}
