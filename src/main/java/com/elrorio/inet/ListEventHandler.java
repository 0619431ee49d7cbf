package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler for {@link ResponseEvent2}.
 */
public interface ListEventHandler extends EventHandler
{
    void handle(ResponseEvent2 event);
}
