/*
 * Callback contract for handlers that receive a ParameterizedEvent through onRequest.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface RequestEventHandler2 extends EventHandler
{
	public void onRequest(ParameterizedEvent event);
}
