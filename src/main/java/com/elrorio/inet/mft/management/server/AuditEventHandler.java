package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface AuditEventHandler extends EventHandler {
    void onPermissionCheck(PermissionCheckRequest request);
}
