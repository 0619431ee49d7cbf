package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public abstract class DomainContextEvent extends Event {
    public static int branchFlag;

    protected DomainContextEvent(Domain domain) {
        super(domain);
        Assert.notNull(domain);
    }

    public Domain getDomain() {
        return (Domain)context;
    }
}
