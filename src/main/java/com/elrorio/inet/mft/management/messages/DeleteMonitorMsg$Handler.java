/*
 * Callback that DeleteMonitorMsg.accept calls to hand itself to a handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface DeleteMonitorMsg$Handler extends EventHandler
{

	void handle(DeleteMonitorMsg msg);
}
