/*
 * Listener type that ManagerDisconnectedEvent.accept casts each handler to before calling handle.
 */
package com.elrorio.inet.mft.management.client.api;

import com.elrorio.util.event.EventHandler;

public interface ManagerDisconnectedEvent$Handler extends EventHandler {

	public void handle(ManagerDisconnectedEvent managerdisconnectedevent);

}
