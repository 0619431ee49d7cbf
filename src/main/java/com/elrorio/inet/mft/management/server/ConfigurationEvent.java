/*
 * Carries a session and a set of configurations to each registered ConfigurationEventHandler. A
 * handler can report a failure with setError, and execute then raises that failure to the caller
 * as a HandleException.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class ConfigurationEvent extends Event {
    private final Domain session;
    private final Configuration[] configurations;
    private Throwable error;

    public ConfigurationEvent(EventContext eventContext, Domain session, Configuration[] configurations) {
        super(eventContext);
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(configurations);
        this.configurations = configurations;
    }

    public Domain getSession() {
        return session;
    }

    /**
     * Returns the first configuration whose runtime class equals clazz exactly, or null if none
     * matches. When ManagerRequestHandler.breakOnFirst is true, the loop stops after one pass, so
     * only configurations[0] is checked. Each checked element must be non-null, because getClass
     * is called on it.
     */
    public Configuration getConfiguration(Class clazz) {
        boolean breakOnFirst = ManagerRequestHandler.breakOnFirst;
        for (int i = 0, length = configurations.length; i < length; ++i) {
            if (configurations[i].getClass().equals(clazz)) {
                return configurations[i];
            }
            if (breakOnFirst) {
                break;
            }
        }
        return null;
    }

    /**
     * Stores the failure and marks the event handled. A later call replaces the stored error.
     */
    public void setError(Throwable error) {
        Assert.notNull(error);
        this.error = error;
        setHandled();
    }

    public ConfigurationEvent execute() throws HandleException {
        iterateHandlers();
        if (error != null) {
            throw new HandleException(error, this);
        }
        return this;
    }

    /**
     * A handler of any type other than ConfigurationEventHandler fails here with
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ConfigurationEventHandler) handler).onEvent(this);
    }
}
