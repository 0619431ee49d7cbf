/*
 * Event handler contract through which KeyStoreEvent2 notifications are delivered to
 * onStatusEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceStatusHandler
    extends EventHandler
{

    public abstract void onStatusEvent(KeyStoreEvent2 keystoreevent2);
}
