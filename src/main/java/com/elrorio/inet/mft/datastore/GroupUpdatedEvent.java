package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class GroupUpdatedEvent extends AbstractDomainEvent {

    private final Group group;

    public GroupUpdatedEvent(EventContext context, Group group) {
        super(context);
        Assert.notNull(group);
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }

    protected void accept(EventHandler handler) {
        ((GroupUpdatedHandler)handler).onGroupUpdated(this);
    }
}
