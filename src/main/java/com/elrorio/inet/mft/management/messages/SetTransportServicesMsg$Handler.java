/*
 * Callback type whose handle method receives each SetTransportServicesMsg delivered by accept.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetTransportServicesMsg$Handler extends EventHandler
{
    public abstract void handle(SetTransportServicesMsg message);
}
