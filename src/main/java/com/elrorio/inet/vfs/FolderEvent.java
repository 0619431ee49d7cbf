/*
 * Event that asks handlers to supply a VirtualFolder. A handler answers through setFolder, and
 * dispatch then checks that some handler did.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class FolderEvent extends Event {

    private VirtualFolder folder;

    public FolderEvent(EventContext source) {
        super(source);
    }

    public VirtualFolder getFolder() {
        return folder;
    }

    /**
     * Rejects a null folder and marks the event handled, so the stored folder and the handled flag
     * always agree.
     */
    public void setFolder(VirtualFolder folder) {
        Assert.notNull(folder);
        this.folder = folder;
        setHandled();
    }

    public FolderEvent dispatch() throws HandleException {
        iterateHandlers();
        // Runs only after all handlers have been iterated, giving each a chance to set the folder
        // first.
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((FolderEventHandler)handler).handle(this);
    }
}
