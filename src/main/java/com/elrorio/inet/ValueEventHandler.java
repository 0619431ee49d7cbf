/*
 * Callback interface for listeners that receive ValueEvent notifications through handleValue.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ValueEventHandler extends EventHandler 
{

	public void handleValue(ValueEvent evt);

}
