package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/**
 * An event handler for Domains management messages.
 */
public interface DomainsMsg$Handler extends EventHandler {

	/**
	 * Handles a Domains transfer message.
	 *
	 * @param message <code>DomainsMsg</code>
	 */
	void handle(DomainsMsg message);
}
