package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

/**
 * An event handler for Email Service configuration transfer messages.
 */
public interface EmailServiceConfigurationMsg$Handler extends EventHandler {

	/**
	 * Handles an Email Service configuration transfer message.
	 *
	 * @param message <code>EmailServiceConfigurationMsg</code>
	 */
	void handle(EmailServiceConfigurationMsg message);
}
