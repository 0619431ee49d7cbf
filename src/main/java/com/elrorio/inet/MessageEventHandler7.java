/*
 * Defines an event handler callback that receives an InetCommand.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface MessageEventHandler7 extends EventHandler {
	
	void handle( InetCommand command );

}
