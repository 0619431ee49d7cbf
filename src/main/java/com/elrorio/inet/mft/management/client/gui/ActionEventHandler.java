/*
 * Declares the callback that receives ConfigurationEvent objects through the event framework.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ActionEventHandler extends EventHandler
{
    void handleEvent(ConfigurationEvent eventA);
}
