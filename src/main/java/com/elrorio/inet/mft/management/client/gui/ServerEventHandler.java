/*
 * An event handler type whose single callback, onChange, receives a ServerEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ServerEventHandler extends EventHandler
{
    abstract void onChange(ServerEvent event);
}
