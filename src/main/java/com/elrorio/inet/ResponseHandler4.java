package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for {@link TimeoutEvent} events.
 */
public interface ResponseHandler4 extends EventHandler{

    public void handle8(TimeoutEvent response);
}
