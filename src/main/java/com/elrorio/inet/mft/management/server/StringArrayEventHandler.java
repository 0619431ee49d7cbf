/*
 * Callback contract for receivers of StringArrayEvent, extending EventHandler so that
 * implementations can be bound for event dispatch.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface StringArrayEventHandler
    extends EventHandler
{

    public abstract void handleEvent(StringArrayEvent stringarrayevent);
}
