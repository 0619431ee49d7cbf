/*
 * Permission request sent to PermissionCheckEventHandler handlers. check runs every handler first,
 * then assertNotDenied throws PermissionException if the request was denied; otherwise it returns
 * this.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

public class PermissionCheckRequest2 extends PermissionRequest {

    public PermissionCheckRequest2(EventContext context) {
        super(context);

    }

            public PermissionCheckRequest2 check() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }


            /**
             * Each bound handler must be a PermissionCheckEventHandler; any other type throws
             * ClassCastException.
             */
            protected void accept(EventHandler handler) {
        ((PermissionCheckEventHandler) handler).onPermissionCheck(this);
    }
}
