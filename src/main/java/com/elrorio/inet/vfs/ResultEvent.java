/*
 * Permission request for a file that dispatch passes to ResultHandler handlers, then checks with
 * assertNotDenied, which may throw PermissionException, before returning the same instance.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

public class ResultEvent extends FilePermissionRequest {

    public ResultEvent(EventContext source, Account account, VirtualFile file) {
        super(source, account, file);
    }

    public ResultEvent dispatch() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    protected void accept(EventHandler listener) {
        ((ResultHandler) listener).handle(this);
    }

}
