/*
 * Query event answered through setGroups with all known groups; setting the array marks the event
 * handled, so dispatch fails when no handler responds.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class GroupsListEvent extends Event {

    public GroupsListEvent(EventContext context) {
        super(context);
    }

    /**
     * Null until setGroups runs; DataStore answers a zero-length array when there are no groups.
     */
    public Group[] getGroups() {
        return groups;
    }

    public void setGroups(Group[] groupList) {
        Assert.notNull(groupList);
        groups = groupList;
        setHandled();
    }

    public GroupsListEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler eventhandler) {
        ((GroupsListHandler) eventhandler).onGroupsListEvent(this);
    }

    private Group groups[];
}
