/*
 * Request event wrapping a non-null group to be stored; dispatch throws through assertHandled
 * unless a handler calls setHandled, which DataStore does only after writing the groups file.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class GroupUpdateRequest extends Event {

    public GroupUpdateRequest(EventContext context, Group group) {
        super(context);
        Assert.notNull(group);
        this.group = group;
    }

    public Group getGroup() {
        return group;
    }

    /**
     * Widened to public so the storing handler can confirm the update once it is persisted.
     */
    public void setHandled() {
        super.setHandled();
    }

    public GroupUpdateRequest dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler eventhandler) {
        ((GroupUpdateHandler) eventhandler).onGroupUpdateRequest(this);
    }

    private final Group group;
}
