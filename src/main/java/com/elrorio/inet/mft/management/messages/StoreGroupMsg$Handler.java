/*
 * Callback that receives a dispatched StoreGroupMsg.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StoreGroupMsg$Handler extends EventHandler {
    void handle(final StoreGroupMsg message);
}
