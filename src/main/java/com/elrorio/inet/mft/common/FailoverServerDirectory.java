/*
 * Event that gathers domains. fire passes it to QueueEventHandler implementations, and each Domain
 * adds itself in onQueueEvent. The HashSet keeps a domain added twice only once. getDomains
 * returns a new array in no defined order, and the array is empty when no handler answered.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.HashSet;
import java.util.Set;

public class FailoverServerDirectory extends Event {
    private final Set domains = new HashSet();

    public FailoverServerDirectory(EventContext context) {
        super(context);
    }

    public Domain[] getDomains() {
        return (Domain[])((Domain[])domains.toArray(new Domain[domains.size()]));
    }

    public void addDomain(Domain domain) {
        Assert.notNull(domain);
        domains.add(domain);
    }

    public FailoverServerDirectory fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((QueueEventHandler)handler).onQueueEvent(this);
    }
}
