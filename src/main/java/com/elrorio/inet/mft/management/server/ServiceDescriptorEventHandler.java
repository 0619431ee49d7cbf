package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceDescriptorEventHandler extends EventHandler {
    void onServiceDescriptorEvent(ServiceDescriptorEvent event);

    void handleServiceDescriptorEvent(ServiceDescriptorEvent4 event);
}
