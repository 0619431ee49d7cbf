package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/**
 * An event handler for Directory Monitors transfer messages.
 */
public interface DirectoryMonitorsMsg$Handler extends EventHandler {

	/**
	 * Handles a Directory Monitors transfer message.
	 *
	 * @param message <code>DirectoryMonitorsMsg</code>
	 */
	void handle(DirectoryMonitorsMsg message);
}
