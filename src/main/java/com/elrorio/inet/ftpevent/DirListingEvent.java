package com.elrorio.inet.ftpevent;

import com.elrorio.inet.session.FtpClient;
import com.elrorio.util.Assert;

import java.util.Enumeration;

public class DirListingEvent extends FtpEvent {
    private final Enumeration entries;

    public DirListingEvent(FtpClient source, Enumeration entries) {
        super(source);
        Assert.notNull(entries);
        this.entries = entries;
    }

    public Enumeration getEntries() {
        return this.entries;
    }

    public void dispatch(FtpListener listener) {
        listener.dirListing(this);
    }
}
