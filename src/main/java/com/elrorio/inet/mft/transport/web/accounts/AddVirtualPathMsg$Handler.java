package com.elrorio.inet.mft.transport.web.accounts;

/**
 * Event handler for messages sent to server when performing virtual path addition.
 *
 * @see AddVirtualPathMsg
 */
public interface AddVirtualPathMsg$Handler {

	/**
	 * Performs virtual path addition according to parameters stored in the specified message.
	 *
	 * @param msg message being handled.
	 */
	void handle(AddVirtualPathMsg msg);
}
