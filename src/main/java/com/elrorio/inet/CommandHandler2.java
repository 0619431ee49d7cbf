/*
 * Event handler contract that receives a SimpleNamedRequest through handle9.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface CommandHandler2 extends EventHandler {

	public void handle9(SimpleNamedRequest simplenamedrequest);
}
