/*
 * Listener type that ManagerConnectedEvent.accept casts each handler to before calling handle.
 */
package com.elrorio.inet.mft.management.client.api;

import com.elrorio.util.event.EventHandler;

public interface ManagerConnectedEvent$Handler extends EventHandler {

	public void handle(ManagerConnectedEvent managerconnectedevent);

}
