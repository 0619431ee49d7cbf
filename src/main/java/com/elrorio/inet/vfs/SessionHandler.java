/*
 * Listener callback whose single method receives a ModifyCheckCommand.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface SessionHandler extends EventHandler {

	public void handle(ModifyCheckCommand command);
}
