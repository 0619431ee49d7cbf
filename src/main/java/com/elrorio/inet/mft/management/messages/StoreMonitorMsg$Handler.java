/*
 * Callback that receives a dispatched StoreMonitorMsg.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StoreMonitorMsg$Handler extends EventHandler {
    void handle(final StoreMonitorMsg message);
}
