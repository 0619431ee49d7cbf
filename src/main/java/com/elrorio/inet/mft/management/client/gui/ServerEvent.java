/*
 * Event that asks handlers for the account templates of a named server. fire passes the event to
 * each handler's onChange, and a handler answers by calling setTemplates, which marks the event
 * handled. fire then asserts that this happened and returns the event, so calls can be chained.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ServerEvent extends Event {
    private final String name;
    private AccountTemplate[] templates;

    public ServerEvent(EventContext eventContext, String name) {
        super(eventContext);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public AccountTemplate[] getTemplates() {
        return templates;
    }

    public void setTemplates(AccountTemplate[] templates) {
        Assert.notNull(templates);
        this.templates = templates;
        setHandled();
    }

    public ServerEvent fire() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every bound handler must be a ServerEventHandler; any other type makes this cast throw
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((ServerEventHandler)eventHandler).onChange(this);
    }
}
