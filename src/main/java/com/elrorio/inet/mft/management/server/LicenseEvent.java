/*
 * Passes a License through the registered handlers, and any of them may replace it. getLicense
 * returns the latest replacement, or the original license when none was set.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class LicenseEvent extends Event {

    private final License originalLicense;
    private License replacementLicense;

    public LicenseEvent(EventContext eventContext, License license) {
        super(eventContext);
        Assert.notNull(license);

        originalLicense = license;
    }

    public License getLicense() {
        return replacementLicense != null ? replacementLicense : originalLicense;
    }

    /**
     * A replacement also marks the event handled.
     */
    public void setLicense(License license) {
        Assert.notNull(license);

        this.replacementLicense = license;
        setHandled();
    }

    /**
     * Returns this so a caller can chain fire().getLicense().
     */
    public LicenseEvent fire() {
        iterateHandlers();

        return this;
    }

    /**
     * Every handler bound for this event must implement RequestHandler, or this cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((RequestHandler)eventHandler).handleRequest(this);
    }
}
