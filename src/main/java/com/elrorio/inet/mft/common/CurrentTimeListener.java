/*
 * Handler contract that receives CurrentTimeEvent instances through a single handle method.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface CurrentTimeListener extends EventHandler {
    void handle(CurrentTimeEvent event);
}
