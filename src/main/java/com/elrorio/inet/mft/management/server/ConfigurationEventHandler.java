/*
 * Declares the callback through which an event handler receives ConfigurationEvent instances.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ConfigurationEventHandler extends EventHandler {

	public abstract void onEvent(ConfigurationEvent event);
}
