/*
 * Event that lets handlers supply a Group through setGroup, which rejects null and marks the event
 * handled. It dispatches to handlers cast to AccountSetHandler.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class GroupEvent extends Event {

    private Group group;

    public GroupEvent(EventContext source) {
        super(source);
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        Assert.notNull(group);
        this.group = group;
        setHandled();
    }

    /**
     * Only iterates the handlers; it does not call assertHandled, so getGroup can still return
     * null afterwards.
     */
    public GroupEvent dispatch() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((AccountSetHandler)handler).handle(this);
    }

}
