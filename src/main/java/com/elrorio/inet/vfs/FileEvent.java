/*
 * Base for file events: stores a non-null account and file plus a recursive flag, and dispatch
 * runs the handlers inherited from Event.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public abstract class FileEvent extends Event {

    private final Account account;
    private final VirtualFile file;
    private final boolean recursive;
    /**
     * Public mutable static read by every constructor; any nonzero value makes each new event
     * increment Event.counter.
     */
    public static int instanceCount = 0;

    protected FileEvent(EventContext source, Account account, VirtualFile file, boolean recursive) {
        super(source);
        // Read once at the start, so a change to the flag during construction does not affect this
        // event.
        int flag = FileEvent.instanceCount;
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(file);
        this.file = file;
        this.recursive = recursive;
        // bumps the shared event counter while the flag is set
        if (flag != 0) {
            int count = Event.counter;
            count++;
            Event.counter = count;
        }
    }

    public VirtualFile getFile() {
        return file;
    }

    public Account getAccount() {
        return account;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public void dispatch() {
        iterateHandlers();
    }

}
