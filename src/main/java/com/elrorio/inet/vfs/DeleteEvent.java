package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

/**
 * {@link DeleteHandler} class will receive this event.
 */

public class DeleteEvent extends FilePermissionRequest {

    private final long size;

    public DeleteEvent(EventContext context, Account account, VirtualFile source, long size) {
        super(context, account, source);
        this.size = size;
    }

    public DeleteEvent(EventContext context, Account account, VirtualFile source) {
        this(context, account, source, 0);
    }

    public long getSize() {
        return size;
    }

    /**
     * Dispatches this event to the registered {@link DeleteHandler} handlers. Throws an exception if the event was
     * denied by one of the handlers.
     */
    public DeleteEvent execute() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((DeleteHandler) handler).handle(this);
    }
}
