/*
 * Base for permission requests about one file on behalf of one account. The constructor requires
 * both the account and the file to be non-null, and subclasses add the handler dispatch and the
 * check for a denial.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionRequest;

public abstract class FilePermissionRequest extends PermissionRequest {

    /**
     * Fixed at construction; handlers read it to decide whether to deny the request.
     */
    private final Account account;
    private final VirtualFile file;
    public static boolean reentered;

    protected FilePermissionRequest(EventContext source, Account account, VirtualFile file) {
        super(source);
        boolean wasReentered = reentered;
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(file);
        this.file = file;

        if (Event.handledCount != 0){
            reentered = !wasReentered;
        }

    }

    public Account getAccount() {
        return account;
    }

    public VirtualFile getFile() {
        return file;
    }
}
