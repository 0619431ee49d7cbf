/*
 * Permission request asking handlers whether an account may write a file. Any handler can deny it,
 * and execute then fails.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

public class WritePermissionRequest extends FilePermissionRequest {

    public WritePermissionRequest(EventContext source, Account account, VirtualFile file) {
        super(source, account, file);
    }

    /**
     * All handlers run first, and then assertNotDenied throws PermissionException if any of them
     * denied the request.
     */
    public WritePermissionRequest execute() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((WriteHandler)handler).handle(this);
    }

}
