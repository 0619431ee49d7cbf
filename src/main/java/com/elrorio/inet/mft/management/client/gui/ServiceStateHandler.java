/*
 * Event-handler interface whose implementers receive ResolveTypeEvent instances through
 * handleEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface ServiceStateHandler extends EventHandler
{
   public abstract void handleEvent(ResolveTypeEvent resolvetypeevent);
}
