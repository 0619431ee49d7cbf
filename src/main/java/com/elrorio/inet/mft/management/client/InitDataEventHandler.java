/*
 * Callback type through which InitDataEvent reaches its handlers.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.util.event.EventHandler;

public interface InitDataEventHandler extends EventHandler {
    void handle(InitDataEvent initDataEvent);
}
