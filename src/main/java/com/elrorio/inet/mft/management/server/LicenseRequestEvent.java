/*
 * Asks handlers for a License. dispatch runs the handlers, and a handler that supplies a license
 * through setLicense also marks the event handled.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class LicenseRequestEvent
    extends Event {

    /**
     * Stays null until some handler calls setLicense.
     */
    private License license;

    public LicenseRequestEvent(EventContext context) {
        super(context);
    }

    public License getLicense() {
        return license;
    }

    public void setLicense(License license) {
        // A null license is rejected before the event is marked handled.
        Assert.notNull(license);
        this.license = license;
        setHandled();
    }

    /**
     * Returns the event itself, so a caller can write dispatch().getLicense() in one expression.
     */
    public LicenseRequestEvent dispatch() {
        iterateHandlers();
        return this;
    }

    /**
     * Each handler is cast to ManagementEventHandler.
     */
    protected void accept(EventHandler handler) {
        ((ManagementEventHandler) handler).handleLicenseRequest(this);
    }
}
