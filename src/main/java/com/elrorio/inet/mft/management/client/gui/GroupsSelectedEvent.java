/*
 * Event that carries a name and is answered by a handler supplying groups. notifyHandlers runs the
 * handlers, and each one is cast to AccountEventHandler. A handler that calls setGroups both
 * stores the array and marks the event handled.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class GroupsSelectedEvent extends Event {

    private final String name;
    private Group[] groups;

    public GroupsSelectedEvent(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Group[] getGroups() {
        return groups;
    }

    public void setGroups(Group[] groups) {
        Assert.notNull(groups);
        this.groups = groups;
        setHandled();
    }

    @Override
    public boolean isHandled() {
        return super.isHandled();
    }

    /**
     * Returns the event itself so a caller can chain getGroups or isHandled straight after
     * dispatch.
     */
    public GroupsSelectedEvent notifyHandlers() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler eventHandler) {
        ((AccountEventHandler) eventHandler).handle(this);
    }
}
