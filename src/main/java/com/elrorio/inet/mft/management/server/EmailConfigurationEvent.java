/*
 * Carries an email service configuration together with a Properties set, and both must be non-null
 * at construction. fire() hands the event to every registered handler, casting each to
 * EmailEventHandler and calling onEmailConfiguration. The Properties reference is stored as given,
 * so later changes by the caller or by a handler are seen by all later handlers.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Properties;

public class EmailConfigurationEvent extends Event {

    private final EmailServiceConfiguration configuration;
    private final Properties properties;

    public EmailConfigurationEvent(EventContext context, EmailServiceConfiguration configuration, Properties properties) {
        super(context);
        Assert.notNull(configuration);
        this.configuration = configuration;

        Assert.notNull(properties);
        this.properties = properties;
    }

    public EmailServiceConfiguration getConfiguration() {
        return configuration;
    }

    public Properties getProperties() {
        return properties;
    }

    public void fire() {
        iterateHandlers();
    }

    /**
     * A handler that is not an EmailEventHandler raises ClassCastException here.
     */
    protected void accept(EventHandler eventHandler) {
        ((EmailEventHandler) eventHandler).onEmailConfiguration(this);
    }
}
