/*
 * Event that finds a Domain by name. fire passes it to DatabaseEventHandler implementations, and
 * Domain.onDatabaseEvent calls setDomain only when its name equals the requested one. fire does
 * not check whether the event was handled, so getDomain returns null when no domain matched.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class DomainAccountLister extends Event {
    private final String name;
    private Domain domain;

    public DomainAccountLister(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Domain getDomain() {
        return domain;
    }

    public void setDomain(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
        setHandled();
    }

    public DomainAccountLister fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((DatabaseEventHandler)handler).onDatabaseEvent(this);
    }
}
