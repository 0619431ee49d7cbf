/*
 * Permission request for a file at an offset that defaults to 0; dispatch lets UploadHandler
 * handlers act on it, then calls assertNotDenied, which may throw PermissionException.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

public class PermissionChecker extends FilePermissionRequest {

    private final long offset;

    public PermissionChecker(EventContext source, Account account, VirtualFile file, long offset) {
        super(source, account, file);
        this.offset = offset;
    }

    public PermissionChecker(EventContext source, Account account, VirtualFile file) {
        this(source, account, file, 0L);
    }

    public long getOffset() {
        return offset;
    }

    /**
     * Handlers must run before the check, or a denial they record would not be seen.
     */
    public PermissionChecker dispatch() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((UploadHandler) handler).handle(this);
    }

}
