/*
 * Event-handler interface whose implementers receive StringValueEvent instances through handle.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventHandler;

public interface FileDescriptorHandler extends EventHandler
{
   public abstract void handle(StringValueEvent stringvalueevent);
}
