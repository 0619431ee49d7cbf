/*
 * Event handler type that adds one callback receiving an AuthenticationEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface PanelEventHandler extends EventHandler {

	void handle(AuthenticationEvent evt);

}
