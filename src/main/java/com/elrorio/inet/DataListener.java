package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * An interface used to receive {@link ConnectEvent} events.
 */
public interface DataListener extends EventHandler {

   /**
    * Handles a received {@link ConnectEvent}.
    *
    * @param event The event object.
    */
   public void visit(ConnectEvent event);

}
