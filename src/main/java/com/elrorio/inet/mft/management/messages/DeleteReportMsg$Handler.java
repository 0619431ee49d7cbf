/*
 * Callback that DeleteReportMsg.accept invokes with the message itself.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.util.event.EventHandler;

public interface DeleteReportMsg$Handler extends EventHandler
{

	void handle(DeleteReportMsg msg);
}
