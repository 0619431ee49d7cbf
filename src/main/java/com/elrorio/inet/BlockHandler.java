package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for {@link ResultEvent2} events.
 */
public interface BlockHandler extends EventHandler{

    public void handle10(ResultEvent2 result);
}
