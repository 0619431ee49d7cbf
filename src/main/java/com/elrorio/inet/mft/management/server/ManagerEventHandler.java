/*
 * Contract for handlers that receive a ServiceLookupEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ManagerEventHandler extends EventHandler {

    void handleEvent(ServiceLookupEvent event);

}
