package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks the licence checks whether a licence may be used; any of them may deny it.
 */
public class LicensePermissionRequest extends PermissionRequest {

    private final License license;

    public LicensePermissionRequest(EventContext context, License license) {
        super(context);
        Assert.notNull(license);
        this.license = license;
    }

    public License getLicense() {
        return license;
    }

    public LicensePermissionRequest dispatch() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    protected void accept(EventHandler eventHandler) {
        ((ServiceEventHandler) eventHandler).handle(this);
    }
}
