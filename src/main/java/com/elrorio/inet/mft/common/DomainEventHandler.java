package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Handler contract for DomainDestroyedEvent, which Domain.destroy fires on its enclosing context.
 */
public interface DomainEventHandler extends EventHandler {
    void handle(DomainDestroyedEvent event);
}
