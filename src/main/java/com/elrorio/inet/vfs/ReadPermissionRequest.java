/*
 * Permission request asking handlers whether an account may read a file. Any handler can deny it,
 * and execute then fails.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

public class ReadPermissionRequest extends FilePermissionRequest {

    public ReadPermissionRequest(EventContext source, Account account, VirtualFile file) {
        super(source, account, file);
    }

    /**
     * All handlers run first, and then assertNotDenied throws PermissionException if any of them
     * denied the request.
     */
    public ReadPermissionRequest execute() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ReadHandler)handler).handle(this);
    }

}
