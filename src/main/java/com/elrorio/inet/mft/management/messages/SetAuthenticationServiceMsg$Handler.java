/*
 * Callback invoked with a SetAuthenticationServiceMsg when the message dispatches itself.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface SetAuthenticationServiceMsg$Handler extends EventHandler {

	void handle(SetAuthenticationServiceMsg setauthenticationservicemsg);
}
