package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * ResponseEventHandler2 is an event handler for a NamedEvent2.
 */
public interface ResponseEventHandler2 extends EventHandler {
  void handle7(NamedEvent2 dest);
}
