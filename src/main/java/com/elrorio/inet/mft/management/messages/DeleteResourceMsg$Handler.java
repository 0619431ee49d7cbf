/*
 * Callback that DeleteResourceMsg.accept calls, passing the message.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface DeleteResourceMsg$Handler extends EventHandler
{

	void handle(DeleteResourceMsg msg);
}
