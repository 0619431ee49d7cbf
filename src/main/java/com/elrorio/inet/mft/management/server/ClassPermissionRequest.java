package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks whether the licence lets the given class of the server run.
 */
public class ClassPermissionRequest extends PermissionRequest {

    private final Class targetClass;

    public ClassPermissionRequest(EventContext context, Class targetClass) {
        super(context);
        Assert.notNull(targetClass);
        this.targetClass = targetClass;
    }

    public Class getTargetClass() {
        return targetClass;
    }

    public ClassPermissionRequest dispatch() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    protected void accept(EventHandler eventHandler) {
        ((ServiceStatusEventHandler) eventHandler).handleStatusEvent(this);
    }
}
