/*
 * Callback that receives a dispatched StoreDomainMsg.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface StoreDomainMsg$Handler extends EventHandler {
    void handle(final StoreDomainMsg message);
}
