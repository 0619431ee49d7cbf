/*
 * Callback contract for handlers that react to a PayloadChangeEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface TransferEventHandler
    extends EventHandler {

    public void handleTransferEvent(PayloadChangeEvent event);
}
