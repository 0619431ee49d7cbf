/*
 * Asks a handler for the current manager configuration. dispatch runs the bound handlers, and a
 * handler answers by calling setData, which stores the configuration and password-missing flag and
 * marks the event handled. Unlike the other events here, dispatch does not assert handling, so
 * with no answering handler getConfiguration returns null.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ConfigurationEvent extends Event {

    private ManagerConfiguration configuration;
    private boolean passwordMissing;

    public ConfigurationEvent(EventContext eventContext) {
        super(eventContext);
    }

    public ManagerConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isPasswordMissing() {
        return passwordMissing;
    }

    public void setData(ManagerConfiguration configuration, boolean passwordMissing) {
        Assert.notNull(configuration);
        this.configuration = configuration;
        this.passwordMissing = passwordMissing;
        setHandled();
    }

    public ConfigurationEvent dispatch() {
        iterateHandlers();
        return this;
    }

    /**
     * Every handler bound for this event must implement ConfigurationEventHandler; any other type
     * throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ConfigurationEventHandler) handler).onConfiguration(this);
    }
}
