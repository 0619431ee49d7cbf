package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler interface with a single callback that receives a ContextEvent2.
 */
public interface SessionEventHandler extends EventHandler {
    void handle(ContextEvent2 contextEvent);
}
