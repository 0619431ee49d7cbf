/*
 * Receives ServerStateEvent and must call setHandled so dispatchAndCheck passes.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface ServerStateHandler extends EventHandler {
	void onServerState(ServerStateEvent serverStateEvent);
}
