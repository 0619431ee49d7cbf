package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Handler contract for DomainStoppedEvent, fired when Domain.stop or destroy ends a running
 * domain.
 */
public interface DomainStopListener extends EventHandler {
    void handle(DomainStoppedEvent event);
}
