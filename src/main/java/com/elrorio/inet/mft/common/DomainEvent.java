package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public abstract class DomainEvent extends Event {
    public static int branchFlag;

    protected DomainEvent(Domain domain) {
        super(domain);
        Assert.notNull(domain);
    }

    public Domain getDomain() {
        return (Domain)context;
    }
}
