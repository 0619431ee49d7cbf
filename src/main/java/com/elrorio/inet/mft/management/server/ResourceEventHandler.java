/*
 * Callback interface for handlers that receive a ServiceConfigurationEvent through onEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ResourceEventHandler extends EventHandler {


    public void onEvent(ServiceConfigurationEvent serviceConfigurationEvent);

}
