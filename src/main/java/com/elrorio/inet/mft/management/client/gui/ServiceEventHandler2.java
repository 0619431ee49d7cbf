/*
 * Handler contract for receiving ServiceEvent2 instances from the event framework.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler2 extends EventHandler {

    void handleServiceEvent(ServiceEvent2 event);
}
