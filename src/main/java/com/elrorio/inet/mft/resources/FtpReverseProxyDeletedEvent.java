package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

public final class FtpReverseProxyDeletedEvent extends ReverseProxyDeletedEvent {

    private final FtpResourceDescriptor descriptor;

    public FtpReverseProxyDeletedEvent(Domain domain, FtpResourceDescriptor descriptor) {
        super(domain);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ResourceDescriptor getReverseProxy() {
        return descriptor;
    }

    public String getReverseProxyName() {
        return descriptor.getName();
    }

    public String getHost() {
        return descriptor.getHost();
    }

    public int getPort() {
        return descriptor.getPort();
    }
}
