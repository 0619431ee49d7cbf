/*
 * An event handler type whose single callback, onChange, receives a ResourceEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler3 extends EventHandler
{
    abstract void onChange(ResourceEvent event);
}
