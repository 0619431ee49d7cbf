package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ManagementEventHandler extends EventHandler {
    void handleLicenseRequest(LicenseRequestEvent event);
}
