package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Handler for {@link FileEvent}s.
 */
public interface ServerEventHandler extends EventHandler {

    /**
     * Handles the given event.
	 *
	 * @param event The event to handle.
     */
	void handleKey(FileEvent event);

}
