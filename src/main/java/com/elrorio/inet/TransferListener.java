package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * An interface used to receive {@link KeyStoreEvent} events.
 */
public interface TransferListener extends EventHandler {

   /**
    * Handles a received {@link KeyStoreEvent}.
    *
    * @param event The received event.
    */
   void onEvent(KeyStoreEvent event);

}
