/*
 * An event on a single file, with a caller-chosen active flag and no fields of its own. accept
 * dispatches it to handlers cast to FolderEventHandlerC.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * {@link FolderEventHandlerC} class will receive this event.
 */
public class FolderEventC extends FileEvent {
    public FolderEventC(EventContext context, Account account, VirtualFile file, boolean active) {
        super(context, account, file, active);
    }

    protected void accept(EventHandler handler) {
        ((FolderEventHandlerC) handler).handle(this);
    }
}
