package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the configurations that the services hold for a domain.
 */
public class ConfigurationsEvent extends Event {

    private final Domain target;
    private final List configurations = new ArrayList();

    public ConfigurationsEvent(EventContext context, Domain target) {
        super(context);
        Assert.notNull(target);
        this.target = target;
    }

    public Domain getTarget() {
        return target;
    }

    public Configuration[] getConfigurations() {
        return (Configuration[]) configurations.toArray(new Configuration[configurations.size()]);
    }

    public void addConfiguration(Configuration configuration) {
        Assert.notNull(configuration);
        configurations.add(configuration);
    }

    public ConfigurationsEvent dispatch() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ConfigurationEventListener) handler).onEvent(this);
    }
}
