/*
 * Gathers client settings by dispatching events and sends them back the same way. load dispatches
 * a ConfigurationEvent and a SelectionEvent, then copies the manager configuration, a
 * password-missing flag and the selected connection into a new instance. apply dispatches a
 * ConnectRequestEvent with the configuration and flag, then the gui-package ConfigurationEvent
 * with the server connection.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ConfigurationEvent;
import com.elrorio.inet.mft.management.client.ConnectRequestEvent;
import com.elrorio.inet.mft.management.client.UserPreferences;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class ClientSettings {

    private final EventContext context;
    private ManagerConfiguration managerConfiguration;
    private boolean modified;
    private UserPreferences serverConnection;
    public static int eventCount;

    /**
     * Any exception from either dispatch propagates; a null result from the events is rejected by
     * the setters' assertions.
     */
    public static ClientSettings load(EventContext context)
            throws Exception {
        ConfigurationEvent configurationEvent = new ConfigurationEvent(context).
                dispatch();
        SelectionEvent connectionEvent = new SelectionEvent(context).dispatch();
        ClientSettings configuration =
                new ClientSettings(context);
        configuration.setManagerConfiguration(
                configurationEvent.getConfiguration());
        // The modified flag starts as whether the loaded configuration had no password.
        configuration.setModified(configurationEvent.isPasswordMissing());
        configuration.setServerConnection(connectionEvent.getTarget());
        return configuration;
    }

    private ClientSettings(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public ManagerConfiguration getManagerConfiguration() {
        return managerConfiguration;
    }

    public void setManagerConfiguration(ManagerConfiguration mngrConfig) {
        Assert.notNull(mngrConfig);
        managerConfiguration = mngrConfig;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public UserPreferences getServerConnection() {
        return serverConnection;
    }

    public void setServerConnection(UserPreferences serverConnection) {
        Assert.notNull(serverConnection);
        this.serverConnection = serverConnection;
    }

    /**
     * The two events are sent in this order; if the first dispatch throws, the second is never
     * sent.
     */
    public void apply() throws Exception {
        new ConnectRequestEvent(
                context,
                managerConfiguration,
                modified).dispatch();
        // The fully qualified name selects the gui-package ConfigurationEvent rather than the
        // imported client one.
        new com.elrorio.inet.mft.management.client.gui.ConfigurationEvent(context, serverConnection).dispatch();
    }
}
