package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * An interface used to receive {@link ParameterizedCommand} events.
 */
public interface StatusListener extends EventHandler {

   /**
    * Handles a received {@link ParameterizedCommand} event.
    *
    * @param event The received event.
    */
   void onEvent(ParameterizedCommand event);

}
