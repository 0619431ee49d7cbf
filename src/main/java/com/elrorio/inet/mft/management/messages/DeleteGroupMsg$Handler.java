/*
 * Callback that DeleteGroupMsg.accept invokes to deliver itself to a handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface DeleteGroupMsg$Handler extends EventHandler
{

	void handle(DeleteGroupMsg msg);
}
