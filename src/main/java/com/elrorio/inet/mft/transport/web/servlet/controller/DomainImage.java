package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.util.Assert;

/**
 * Image of a domain (such as its logo) as served by the {@link DomainImageController}; its data is
 * fetched anew for each request, so it is modified as of the time it was fetched.
 */
class DomainImage {

    private final String name;
    private final byte[] data;
    private final long lastModified;

    DomainImage(String name, byte[] data) {
        Assert.notNull(name);
        this.name = name;
        this.data = data;
        this.lastModified = System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    public byte[] getData() {
        return data;
    }

    public long getLastModified() {
        return lastModified;
    }
}
