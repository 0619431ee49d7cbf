package com.elrorio.inet.mft.transport.web.accounts;

/**
 * Event handler for messages sent to server when performing virtual path editing.
 *
 * @see EditVirtualPathMsg
 */
public interface EditVirtualPathMsg$Handler {

	/**
	 * Performs virtual path editing according to parameters stored in the specified message.
	 *
	 * @param msg message being handled.
	 */
	void handle(EditVirtualPathMsg msg);
}
