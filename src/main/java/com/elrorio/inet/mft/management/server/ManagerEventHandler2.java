/*
 * Declares the single EventHandler callback for DomainServiceDescriptorEvent notifications.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ManagerEventHandler2 extends EventHandler {
    void handleNotification(DomainServiceDescriptorEvent servicedescriptorevent2);
}
