package com.elrorio.inet.ftp;

import java.util.Enumeration;

/**
 * An event generated when a directory listing request is completed.
 */
public class ListingEvent extends FtpEvent {

    public ListingEvent(Object source, Enumeration entries) {
        super(source);
        this.entries = entries;
    }

    public Enumeration getEntries() {
        return entries;
    }

    public void dispatch(FtpListener listener) {
        if (listener != null) {
            listener.listing(this);
        }
    }

   private Enumeration entries; 

}
