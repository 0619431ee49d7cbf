/*
 * An event handler with one callback, onConnectionEvent, which takes a RangeEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ConnectionEventHandler2 extends EventHandler
{
	public void onConnectionEvent(RangeEvent event);
}
