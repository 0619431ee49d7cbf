package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * An interface used to receive {@link DataEvent} events.
 */
public interface DataListener extends EventHandler {

   /**
    * Handles a received {@link DataEvent}.
    *
    * @param event The event object.
    */
   public void onEvent(DataEvent event);

}
