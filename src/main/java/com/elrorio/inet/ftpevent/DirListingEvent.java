/*
 * Wraps the Enumeration of entries from a directory listing and routes it to dirListing.
 */
package com.elrorio.inet.ftpevent;

import com.elrorio.inet.session.SftpClient;
import com.elrorio.util.Assert;

import java.util.Enumeration;

public class DirListingEvent extends FtpEvent {
    /**
     * Every call to getEntries returns this same Enumeration, so once one reader walks it to the
     * end, later readers find it exhausted.
     */
    private final Enumeration entries;

    public DirListingEvent(SftpClient source, Enumeration entries) {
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
