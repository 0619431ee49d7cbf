/*
 * An event that collects a UserPreferences target from its handlers. dispatch visits each handler,
 * and accept calls handle20 on it as a ResourceEventHandler. dispatch then asserts that some
 * handler marked the event handled.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.UserPreferences;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class SelectionEvent extends Event {
    private UserPreferences target;

    public SelectionEvent(EventContext context) {
        super(context);
    }

    public UserPreferences getTarget() {
        return target;
    }

    /**
     * Marks the event handled, which is what allows the check in dispatch to pass. A null target
     * is guarded by Assert.notNull.
     */
    public void setTarget(UserPreferences target) {
        Assert.notNull(target);
        this.target = target;
        setHandled();
    }

    public SelectionEvent dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler eventHandler) {
        ((ResourceEventHandler) eventHandler).handle20(this);
    }
}
