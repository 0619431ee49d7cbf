package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * An interface used to receive {@link DispatchEvent} events.
 */
public interface SessionListener extends EventHandler {

   /**
    * Handles a received {@link DispatchEvent}.
    *
    * @param event The received event.
    */
   void onEvent(DispatchEvent event);

}
