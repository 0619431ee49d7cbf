/*
 * A permission request that asks each bound AuditEventHandler through onPermissionCheck and then
 * calls assertNotDenied, which may throw PermissionException. check() returns the request itself
 * so calls can be chained.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

public class PermissionCheckRequest extends PermissionRequest {

    public PermissionCheckRequest(EventContext context) {
        super(context);
    }

    public PermissionCheckRequest check() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((AuditEventHandler) handler).onPermissionCheck(this);
    }
}
