/*
 * Callback contract for handlers that answer a ClassPermissionRequest status event.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceStatusEventHandler
    extends EventHandler {

    public abstract void handleStatusEvent(ClassPermissionRequest event);
}
