package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * An interface used to receive {@link ResultEvent} events.
 */
public interface ResultListener extends EventHandler {

   public void onEvent(ResultEvent event);

}
