/*
 * Callback contract for handlers that react to a ServiceDescriptorsEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface QuotaEventHandler
    extends EventHandler {

    public void handleQuotaEvent(ServiceDescriptorsEvent event);
}
