package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ManagerEventHandler2 extends EventHandler {
    void handleNotification(ServiceDescriptorEvent2 servicedescriptorevent2);
}
