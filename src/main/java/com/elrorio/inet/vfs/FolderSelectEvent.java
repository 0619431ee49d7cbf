/*
 * Event that carries a chosen, non-null VirtualFolder to FolderSelectHandler listeners. Listeners
 * acknowledge it through setHandled, and dispatch checks that at least one did after they all ran.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class FolderSelectEvent extends Event {

    private final VirtualFolder folder;

    public FolderSelectEvent(EventContext source, VirtualFolder folder) {
        super(source);
        Assert.notNull(folder);
        this.folder = folder;
    }

    public VirtualFolder getFolder() {
        return folder;
    }

    /**
     * Public entry point for listeners to acknowledge the event; it only delegates to
     * Event.setHandled.
     */
    public void setHandled() {
        super.setHandled();
    }

    public FolderSelectEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every handler registered for this event must implement FolderSelectHandler, or the cast
     * throws a ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((FolderSelectHandler)handler).handle(this);
    }
}
