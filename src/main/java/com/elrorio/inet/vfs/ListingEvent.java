/*
 * An event on a single file that always passes true as FileEvent's active flag. accept dispatches
 * it to handlers cast to ListingHandler.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * {@link ListingHandler} class will receive this event.
 */
public class ListingEvent extends FileEvent {

    public ListingEvent(EventContext context, Account account, VirtualFile file) {
        super(context, account, file, true);
    }

    protected void accept(EventHandler handler) {
        ((ListingHandler) handler).handle(this);
    }
}
