/*
 * Handler contract that receives ActionExecutedEvent instances through a single handle method.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface ActionExecutedListener extends EventHandler {
    void handle(ActionExecutedEvent event);
}
