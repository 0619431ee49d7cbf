/*
 * Event handler interface whose single method receives a ServiceDescriptorEvent3.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceStatusHandler2 extends EventHandler {

	public void onEvent(ServiceDescriptorEvent3 serviceDescriptorEvent);
}
