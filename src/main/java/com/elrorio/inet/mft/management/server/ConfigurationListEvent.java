package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the default configuration of each service.
 */
public class ConfigurationListEvent extends Event {

    private final List configurations = new ArrayList();

    public ConfigurationListEvent(EventContext context) {
        super(context);
    }

    public Configuration[] getConfigurations() {
        return (Configuration[]) configurations.toArray(new Configuration[configurations.size()]);
    }

    public void addConfiguration(Configuration configuration) {
        Assert.notNull(configuration);
        configurations.add(configuration);
    }

    public ConfigurationListEvent dispatch() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ConfigurationListEventHandler) handler).onEvent(this);
    }
}
