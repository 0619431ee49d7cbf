/*
 * Event handler callback that receives a GroupsSelectedEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface AccountEventHandler extends EventHandler {
    void handle(GroupsSelectedEvent event);
}
