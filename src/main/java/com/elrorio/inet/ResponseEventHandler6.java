/*
 * Event handler with one callback that receives a ResponseEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResponseEventHandler6
extends EventHandler {
    public void handleResponse(ResponseEvent event);
}
