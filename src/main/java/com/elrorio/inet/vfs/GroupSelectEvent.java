/*
 * Event that carries a Group to GroupSelectHandler listeners. A listener acknowledges it through
 * setHandled, and dispatch checks that at least one did.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class GroupSelectEvent extends Event {

    private final Group group;

    public GroupSelectEvent(EventContext source, Group group) {
        super(source);
        // Unlike the other select events, this constructor does not assert that the value is
        // non-null.
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }

    public void setHandled() {
        super.setHandled();
    }

    public GroupSelectEvent dispatch() throws HandleException {
        iterateHandlers();
        // Checked after all handlers ran, so an event nobody acknowledged fails here.
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((GroupSelectHandler) handler).handle(this);
    }
}
