package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * An interface used to receive {@link FlaggedMessage4} events.
 */
public interface ResultListener extends EventHandler {

   public void handle(FlaggedMessage4 event);

}
