/*
 * Carries a new configuration and password-missing flag to a handler. The data is fixed at
 * construction, and the handler only confirms by calling setHandled. dispatch runs the handlers,
 * then calls assertHandled, so a handler that fails to apply the request, as ManagerClient does
 * when saving throws, leaves it unhandled at that check.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ConnectRequestEvent extends Event {

    private final ManagerConfiguration configuration;
    private final boolean passwordMissing;

    public ConnectRequestEvent(EventContext eventContext, ManagerConfiguration configuration, boolean passwordMissing) {
        super(eventContext);
        Assert.notNull(configuration);
        this.configuration = configuration;
        this.passwordMissing = passwordMissing;
    }

    public ManagerConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isPasswordMissing() {
        return passwordMissing;
    }

    /**
     * Widened to public so a handler can mark the request handled after applying it.
     */
    public void setHandled() {
        super.setHandled();
    }

    public ConnectRequestEvent dispatch() {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ConnectRequestEventHandler) handler).onConnectRequest(this);
    }

}
