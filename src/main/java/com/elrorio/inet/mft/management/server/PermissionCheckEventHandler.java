/*
 * Contract for handlers that receive PermissionCheckRequest2 events.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface PermissionCheckEventHandler extends EventHandler {

    void onPermissionCheck(PermissionCheckRequest2 eventparam);
}
