/*
 * Gathers a local and remote VersionInfo pair from handlers: dispatch runs the handlers, one of
 * which is expected to call setEndpoints, and assertHandled then checks the event was marked
 * handled before it is returned.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class EndpointsEvent extends ContextEvent {

    public EndpointsEvent(SessionContext sessionContext) {
        super(sessionContext);
    }

    public VersionInfo getLocalAddress() {
        return localAddress;
    }

    public VersionInfo getRemoteAddress() {
        return remoteAddress;
    }

    /**
     * Both values must be non-null; a second call replaces the earlier pair.
     */
    public void setEndpoints(VersionInfo localAddress, VersionInfo remoteAddress) {
        Assert.notNull(localAddress);
        this.localAddress = localAddress;
        Assert.notNull(remoteAddress);
        this.remoteAddress = remoteAddress;
        setHandled();
    }

    public EndpointsEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ResponseEventHandler) handler).onResponse(this);
    }

    /**
     * Both fields stay null until setEndpoints runs.
     */
    private VersionInfo localAddress;
    private VersionInfo remoteAddress;

}
