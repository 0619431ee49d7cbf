/*
 * Event handler contract through which ServiceFailureEvent notifications are delivered to
 * onServiceEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceEventHandler3
    extends EventHandler
{

    public abstract void onServiceEvent(ServiceFailureEvent servicefailureevent);
}
