/*
 * Defines an event handler callback that is invoked with a ConnectRequest message.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ResponseEventHandler7 extends EventHandler {
	
	void handle(ConnectRequest message);
	
}
