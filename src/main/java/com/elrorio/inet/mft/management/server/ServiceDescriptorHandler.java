/*
 * Event handler contract for answering ServiceDescriptorEvent5 requests through
 * handleDescriptorRequest.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceDescriptorHandler extends EventHandler
{
    void handleDescriptorRequest(ServiceDescriptorEvent5 serviceDescriptorEvent);
}
