/*
 * Contract for handlers that receive ServiceDescriptorEvent5 descriptor queries.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface DescriptorQueryEventHandler extends EventHandler {

    void onDescriptorQuery(ServiceDescriptorEvent5 eventparam);
}
