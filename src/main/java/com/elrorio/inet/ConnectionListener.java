package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * An interface used to receive {@link DateParameter} events.
 */
public interface ConnectionListener extends EventHandler {

   /**
    * Handles a received {@link DateParameter} event.
    *
    * @param event	The received event.
    */
   void handleSetModificationTimeAlt(DateParameter event);

}
