/*
 * Callback contract for handlers that receive ServiceAccessRequest events through the event
 * framework.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface AccessEventHandler
    extends EventHandler {

    public abstract void handleAccessEvent(ServiceAccessRequest event);
}
