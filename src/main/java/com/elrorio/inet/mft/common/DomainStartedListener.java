package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Handler contract for DomainStartedEvent, fired when Domain.start moves a stopped domain to
 * running.
 */
public interface DomainStartedListener extends EventHandler {
    void handle(DomainStartedEvent event);
}
