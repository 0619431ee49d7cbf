/*
 * Declares the callback an event handler implements to receive ServerStateEvent notifications.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.ServerStateEvent;
import com.elrorio.util.event.EventHandler;

public interface ServerStateEventHandler extends EventHandler {

	public abstract void onEvent(ServerStateEvent event);
}
