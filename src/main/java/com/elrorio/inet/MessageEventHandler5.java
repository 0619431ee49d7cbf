/*
 * Event handler that is notified with a LongValueRequest.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface MessageEventHandler5 extends EventHandler
{

	void handleNotification(LongValueRequest keyReq);
}
