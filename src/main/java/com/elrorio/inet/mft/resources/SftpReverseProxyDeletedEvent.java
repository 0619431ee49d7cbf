package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

public final class SftpReverseProxyDeletedEvent extends ReverseProxyDeletedEvent {

    private final SftpResourceDescriptor descriptor;

    public SftpReverseProxyDeletedEvent(Domain domain, SftpResourceDescriptor descriptor) {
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
