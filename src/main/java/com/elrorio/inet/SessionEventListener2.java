/*
 * An event handler with one callback, onChannelEvent, which takes a ConnectionEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface SessionEventListener2 extends EventHandler
{
	public void onChannelEvent(ConnectionEvent event);
}
