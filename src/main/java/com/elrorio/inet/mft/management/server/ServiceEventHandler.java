/*
 * An event handler interface with one callback, for LicensePermissionRequest events.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler extends EventHandler {

    void handle(LicensePermissionRequest event);
}
