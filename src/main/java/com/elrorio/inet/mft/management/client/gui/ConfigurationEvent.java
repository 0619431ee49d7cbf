/*
 * Carries a non-null UserPreferences target to the registered handlers. dispatch runs every
 * handler through iterateHandlers, asserts that one of them marked the event handled, and returns
 * the event so the caller can chain a call such as getTarget.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.UserPreferences;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ConfigurationEvent extends Event {

    private final UserPreferences target;

    public ConfigurationEvent(EventContext context, UserPreferences target) {
        super(context);
        Assert.notNull(target);
        this.target = target;
    }

    public UserPreferences getTarget() {
        return target;
    }

    /**
     * Re-declared public so that handlers can mark the event handled before dispatch checks it.
     */
    public void setHandled() {
        super.setHandled();
    }

    public ConfigurationEvent dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Each handler is cast to ActionEventHandler and receives this event.
     */
    protected void accept(EventHandler handler) {
        ((ActionEventHandler) handler)
                .handleEvent(this);
    }

}
