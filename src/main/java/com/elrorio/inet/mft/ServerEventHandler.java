/*
 * Receives ServerEvent; one handler must call setHandled before dispatchAndCheck ends.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface ServerEventHandler extends EventHandler {
	void onServerEvent(ServerEvent serverEvent);
}
